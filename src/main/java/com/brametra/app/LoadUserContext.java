/*
 * Keeps a local SQLite table of chat users keyed by user id, storing each user's name, portrait
 * and status. A single static instance is created by init and returned by getInstance, which
 * returns null until init has run. A lookup reads one row by id, and a write replaces any row with
 * the same id.
 */
package com.brametra.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.rong.app.database.UserInfos;

/**
 * 本地用户信息库（SQLite），按用户账号保存昵称和头像，供聊天显示用户信息
 */
public class LoadUserContext extends SQLiteOpenHelper {
	private static final String DB_NAME = "brametra_users.db";
	private static final String TABLE = "userinfos";
	private static LoadUserContext mInstance;

	private LoadUserContext(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/** 在Application中初始化 */
	public static void init(Context context) {
		mInstance = new LoadUserContext(context);
	}

	public static LoadUserContext getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// userid is the primary key, which lets replace below overwrite an existing user instead
		// of adding a duplicate row.
		db.execSQL("CREATE TABLE " + TABLE + " (userid TEXT PRIMARY KEY, username TEXT, portrait TEXT, status TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return 没有该用户时返回null
	 */
	public UserInfos getUserInfosById(String userid) {
		// The four columns are selected in this order so that the getString indices below match
		// them: 0 is userid, 1 username, 2 portrait and 3 status.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "userid", "username", "portrait", "status" },
				"userid = ?", new String[] { userid }, null, null, null);
		UserInfos infos = null;
		if (cursor.moveToFirst()) {
			// The first constructor argument is passed as null; the other four are the columns in
			// query order.
			infos = new UserInfos(null, cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
		}
		cursor.close();
		return infos;
	}

	public void insertOrReplaceUserInfos(UserInfos infos) {
		ContentValues values = new ContentValues();
		values.put("userid", infos.getUserid());
		values.put("username", infos.getUsername());
		values.put("portrait", infos.getPortrait());
		values.put("status", infos.getStatus());
		// replace removes any row with the same userid and inserts the new values, so calling this
		// twice for one user leaves a single row holding the later data.
		getWritableDatabase().replace(TABLE, null, values);
	}
}
