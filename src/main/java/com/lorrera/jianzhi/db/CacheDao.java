/*
 * Keeps a name-to-content text cache in tb_cache. queryCache returns the first row matching a
 * name, or null if there is none. updateCache replaces the content of rows with that name and
 * returns false when none exist. insertCache adds a row without checking for an existing one, so
 * the caller chooses between update and insert. queryAllCache lists every distinct pair, and
 * deletAllCache clears the table.
 */
package com.lorrera.jianzhi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrera.jianzhi.entry.CacheInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <b> 缓存数据库表</b> <p>
 * 类/接口 : com.lorrera.jianzhi.db.CacheDao.java
 * <p>
 *
 */
public class CacheDao implements ICacheDao{

	/**
	 * 通过名称查询缓存
	 * @param name
	 * @return
	 */
	@Override
	public CacheInfo queryCache(String name){
		// trim() means a name of only spaces is rejected along with null and "".
		if (name == null || name.trim().equals("")) {
			throw new IllegalArgumentException("Parameter name is null");
		}
		CacheInfo info = null;
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		// The name is bound as a parameter; if it was inserted more than once, only the first row
		// the cursor yields is read.
		Cursor cursor = database.query(true, "tb_cache", new String[] { "name", "content" },
				"name=?", new String[] { name }, null, null, null, null);
		try {
			if (cursor != null) {
				boolean resulet = cursor.moveToFirst();
				if (resulet) {
					info = new CacheInfo();
					int column = cursor.getColumnIndex("name");
					info.setName(cursor.getString(column));
					column = cursor.getColumnIndex("content");
					info.setContent(cursor.getString(column));
				}
			}
		} finally {
			// The cursor is closed in finally, so it is freed on every path, including when a read
			// throws.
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
	public boolean updateCache(CacheInfo info){
		if (info == null) {
			throw new IllegalArgumentException("Parameter info is null");
		}

		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		ContentValues cv = new ContentValues();
		// Only content is written; the name is the key used in the where clause and stays
		// unchanged.
		cv.put("content", info.getContent());
		boolean resulet;
		// String.valueOf turns a null name into the text "null", which then matches only a row
		// stored under that literal name.
		if (database.update("tb_cache", cv, "name=?", new String[] { String.valueOf(info.getName()) }) > 0) {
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
	public boolean insertCache(CacheInfo info){
		if (info == null) {
			throw new IllegalArgumentException("Parameter info is null");
		}

		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		ContentValues cv = new ContentValues();
		cv.put("name", info.getName());
		cv.put("content", info.getContent());
		// insert returns the new row id, or -1 on failure, which this comparison maps to true or
		// false.
		return database.insert("tb_cache", null, cv) > 0 ? true : false;
	}
	
	/**
	 * 取出缓存数据
	 * @return
	 */
	@Override
	public List<CacheInfo> queryAllCache(){
		// Created before the query, so an empty table yields an empty list, never null.
		List<CacheInfo> resultList = new ArrayList<CacheInfo>();
		SQLiteDatabase mySQLiteDatabase = DBHelper.getSQLiteDatabaseInstance();
		// With distinct set, rows repeating the same name and content are returned once.
		Cursor cursor = mySQLiteDatabase.query(true, "tb_cache", new String[] { "name", "content" },
				null, null, null, null, null, null);
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CacheInfo info = new CacheInfo();
					int column = cursor.getColumnIndex("name");
					info.setName(cursor.getString(column));
					column = cursor.getColumnIndex("content");
					info.setContent(cursor.getString(column));
					resultList.add(info);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultList;
	}
	
	/**
	 * 清空缓存
	 * @return
	 */
	@Override
	public boolean deletAllCache(){
		boolean resulet;
		// Deleting with a null where clause removes all rows; false here only means there was
		// nothing to delete.
		if (DBHelper.getSQLiteDatabaseInstance().delete("tb_cache", null, null) > 0) {
			resulet = true;
		} else {
			resulet = false;
		}
		return resulet;
	}

}
