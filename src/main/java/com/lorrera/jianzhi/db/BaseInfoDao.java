/*
 * Stores one row of base information per token in tb_base_info (photo path, resume content and
 * last time), using the database from DBHelper.getSQLiteDatabaseInstance(). The query maps the
 * first matching row to a BaseInfo or returns null, and update, updatetime and delete return true
 * only when at least one row matched the token. insertBaseInfo returns whether SQLite gave back a
 * positive row id. updatetime takes no token: it picks its row with
 * AndroidUtil.getPersionIdByToken(). The class holds no state, so each call works on its own.
 */
package com.lorrera.jianzhi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrera.jianzhi.entry.BaseInfo;
import com.lorrera.jianzhi.util.AndroidUtil;

/**
 * <b> 基本信息（头像、简历内容、更新时间）存储</b> <p>
 * 类/接口 : com.lorrera.jianzhi.db.BaseInfoDao.java
 * <p>
 *
 */
public class BaseInfoDao implements IBaseInfoDao{

	/**
	 * 通过token查询基本信息
	 * @param token
	 * @return
	 */
	@Override
	public BaseInfo queryBaseInfo(String token){
		// trim() makes a token of only spaces count as empty, so "  " is rejected like "".
		if (token == null || token.trim().equals("")) {
			throw new IllegalArgumentException("Parameter token is null");
		}
		BaseInfo info = null;
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		// The token is bound as a parameter rather than written into the SQL; if several rows
		// share it, only the first row the cursor returns is used.
		Cursor cursor = database.query(true, "tb_base_info", new String[] { "token", "photo_path","resume_content","last_time"},
				"token=?", new String[] { token }, null, null, null, null);
		try {
			if (cursor != null) {
				boolean resulet = cursor.moveToFirst();
				if (resulet) {
					info = new BaseInfo();
					// Columns are found by name, so the order of the projection above does not
					// matter; note that photo_path is stored in the photoUrl property.
					int column = cursor.getColumnIndex("token");
					info.setToken(cursor.getString(column));
					column = cursor.getColumnIndex("photo_path");
					info.setPhotoUrl(cursor.getString(column));
					column = cursor.getColumnIndex("resume_content");
					info.setResumeContent(cursor.getString(column));
					column = cursor.getColumnIndex("last_time");
					info.setLastTime(cursor.getString(column));
				}
			}
		} finally {
			// The finally block closes the cursor even when reading a column throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * 更新数据
	 * @param info
	 * @return
	 */
	@Override
	public boolean updateBaseInfo(BaseInfo info){
		if (info == null) {
			throw new IllegalArgumentException("Parameter info is null");
		}

		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		ContentValues cv = new ContentValues();
		// All four columns are rewritten, so a null field in info overwrites the stored value with
		// SQL NULL.
		cv.put("token", info.getToken());
		cv.put("photo_path", info.getPhotoUrl());
		cv.put("resume_content", info.getResumeContent());
		cv.put("last_time", info.getLastTime());
		boolean resulet;
		// String.valueOf turns a null token into the text "null", so such an update matches only a
		// row whose token is that literal text.
		if (database.update("tb_base_info", cv, "token=?", new String[] { String.valueOf(info.getToken()) }) > 0) {
			resulet = true;
		} else {
			resulet = false;
		}
		return resulet;
	}
	
	
	/**
	 * 更新时间
	 * @param lasttime
	 * @return
	 */
	@Override
	public boolean updatetime(String lasttime){
		// Only the blank case is checked here; for example "  " is rejected because trim() leaves
		// "".
		if (lasttime.trim().equals("")) {
			throw new IllegalArgumentException("Parameter lasttime is null");
		}

		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		ContentValues cv = new ContentValues();
		cv.put("last_time", lasttime);
		// The row to update is chosen from this value, not by the caller.
		String token=AndroidUtil.getPersionIdByToken();
		boolean resulet;
		// If no row exists for that token, nothing is written and false is returned; no row is
		// inserted.
		if (database.update("tb_base_info", cv, "token=?", new String[] { String.valueOf(token) }) > 0) {
			resulet = true;
		} else {
			resulet = false;
		}
		return resulet;
	}

	/**
	 * 删除数据
	 * @param token
	 * @return
	 */
	@Override
	public boolean deleteBaseInfo(String token){
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		boolean resulet;
		// No argument check here; a null token becomes the text "null" through String.valueOf
		// before it is matched.
		if (database.delete("tb_base_info", "token=?", new String[] { String.valueOf(token) }) > 0) {
			resulet = true;
		} else {
			resulet = false;
		}
		return resulet;
	}

	/**
	 * 插入数据
	 * @param info
	 * @return
	 */
	@Override
	public boolean insertBaseInfo(BaseInfo info){
		if (info == null) {
			throw new IllegalArgumentException("Parameter info is null");
		}
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		ContentValues cv = new ContentValues();
		cv.put("token", info.getToken());
		cv.put("photo_path", info.getPhotoUrl());
		cv.put("resume_content", info.getResumeContent());
		cv.put("last_time", info.getLastTime());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so the comparison turns
		// that into true or false.
		return database.insert("tb_base_info", null, cv) > 0 ? true : false;
	}

}
