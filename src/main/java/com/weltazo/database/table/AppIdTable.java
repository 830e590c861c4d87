package com.weltazo.database.table;

public class AppIdTable {
	private String appid;

	public AppIdTable(String appid) {
		this.appid = appid;
	}

	public String getAppid() {
		return appid;
	}
}
