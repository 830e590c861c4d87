package com.weltazo.constant;

import java.util.HashMap;
import java.util.Map;

public class VariableConfig {
	/**
	 * Substitutions applied to each batch's JSON before it is encrypted; the app fills it.
	 */
	public static Map<String, String> encodeMap = new HashMap<>();
}
