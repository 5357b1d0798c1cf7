/*
 * Supplies one process-wide SQLiteOpenHelper for the file "upay.db" at version 1, created lazily
 * so all DAOs share it. Its onCreate builds only t_app_ver; the DAO constructors create their own
 * tables.
 */
package com.ralvaro.taxi.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
	
	private static DbOpenHelper instance = null;
	
	DbOpenHelper(Context context) {
		super(context, "upay.db", null, 1);
	}
	
	/**
	 * The Context from the first call is kept; later arguments are ignored once instance is set.
	 */
	static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null)
			instance = new DbOpenHelper(context);
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			String pushSql = "create table t_app_ver(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,hp INTEGER DEFAULT 100,mp INTEGER DEFAULT 100,number INTEGER);";
	        db.execSQL(pushSql);
			} catch (Exception e) {
				db.close();
			}
		}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
