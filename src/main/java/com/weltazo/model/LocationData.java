package com.weltazo.model;

public class LocationData {
	private String countryCode;
	private String country;
	private String region;
	private String city;
	private String language;
	private String languageCountryCode;
	private String ip;

	public LocationData(String countryCode, String country, String region, String city, String language, String languageCountryCode, String ip) {
		this.countryCode = countryCode;
		this.country = country;
		this.region = region;
		this.city = city;
		this.language = language;
		this.languageCountryCode = languageCountryCode;
		this.ip = ip;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCountry() {
		return country;
	}

	public String getRegion() {
		return region;
	}

	public String getCity() {
		return city;
	}

	public String getLanguage() {
		return language;
	}

	public String getLanguageCountryCode() {
		return languageCountryCode;
	}

	public String getIp() {
		return ip;
	}
}
