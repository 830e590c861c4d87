package com.weltazo.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltazo.database.DatabaseHelper;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;

import java.util.ArrayList;
import java.util.Collections;

public class PostDataDAO {
	public static ArrayList<PostDateTable> getAllByAppIDAndSendStatu(Context context, String appId, SendType... types) {
		ArrayList<PostDateTable> list = new ArrayList<>();
		String[] args = new String[types.length + 1];
		args[0] = appId;
		for (int i = 0; i < types.length; i++) {
			args[i + 1] = types[i].name();
		}
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		try (Cursor c = db.rawQuery("SELECT id, appid, data, status FROM " + DatabaseHelper.TABLE_POST_DATA
				+ " WHERE appid = ? AND status IN (" + String.join(",", Collections.nCopies(types.length, "?")) + ") ORDER BY id", args)) {
			while (c.moveToNext()) {
				list.add(new PostDateTable(c.getLong(0), c.getString(1), c.getString(2), SendType.valueOf(c.getString(3))));
			}
		} finally {
			db.close();
		}
		return list;
	}

	public static void updataSendtatu(Context context, PostDateTable table) {
		ContentValues values = new ContentValues();
		values.put("status", table.getSendType().name());
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		try {
			db.update(DatabaseHelper.TABLE_POST_DATA, values, "id = ?", new String[]{String.valueOf(table.getId())});
		} finally {
			db.close();
		}
	}
}
