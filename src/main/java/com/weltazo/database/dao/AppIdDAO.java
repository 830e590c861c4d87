package com.weltazo.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weltazo.database.DatabaseHelper;
import com.weltazo.database.table.AppIdTable;

import java.util.ArrayList;

public class AppIdDAO {
	public static ArrayList<AppIdTable> getAll(Context context) {
		ArrayList<AppIdTable> list = new ArrayList<>();
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		try (Cursor c = db.rawQuery("SELECT appid FROM " + DatabaseHelper.TABLE_APP_ID, null)) {
			while (c.moveToNext()) {
				list.add(new AppIdTable(c.getString(0)));
			}
		} finally {
			db.close();
		}
		return list;
	}
}
