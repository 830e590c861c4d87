package com.weltazo.tool;

import java.util.Locale;

public class LocationUtil {
	/**
	 * The ISO code of the country whose Chinese or English name is given ("中国" gives "CN").
	 */
	public static String getCountryCode(String countryName) {
		for (String code : Locale.getISOCountries()) {
			Locale locale = new Locale("", code);
			if (locale.getDisplayCountry(Locale.CHINESE).equals(countryName)
					|| locale.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(countryName)) {
				return code;
			}
		}
		return "unknown";
	}
}
