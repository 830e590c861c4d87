package com.weltazo.database.table;

import com.weltazo.em.SendType;
import com.weltazo.model.PostDateModel;

import java.util.ArrayList;

public class PostDateTable {
	private long id;
	private String appid;
	private String data;
	private SendType sendType;

	public PostDateTable(long id, String appid, String data, SendType sendType) {
		this.id = id;
		this.appid = appid;
		this.data = data;
		this.sendType = sendType;
	}

	public long getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public SendType getSendType() {
		return sendType;
	}

	public void setSendType(SendType sendType) {
		this.sendType = sendType;
	}

	/**
	 * A batch holding this row alone.
	 */
	public PostDateModel changePostDataModel() {
		PostDateModel model = new PostDateModel();
		model.setAppId(appid);
		ArrayList<String> list = new ArrayList<>();
		list.add(data);
		model.setData(list);
		return model;
	}
}
