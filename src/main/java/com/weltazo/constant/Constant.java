package com.weltazo.constant;

public class Constant {
	public static final String URL_ADD_BASE64 = "/api/v1/data/addBase64";

	public static String getHost() {
		return "http://collect.example";
	}
}
