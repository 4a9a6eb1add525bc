/*
 * Caches work-location choices in tb_common_areasimple, one row per choice with up to four
 * code/content pairs and a level_one key. insertCacheAddress copies the first-level code into
 * level_one, which is the column queryCacheAddress searches by level. queryAllCacheAddress returns
 * every distinct row as a list, and deletAllCacheAddress empties the table. Both read methods
 * build CacheAddressInfo objects from the same eight columns, looked up by name, and close the
 * cursor in a finally block; level_one itself is never read back.
 */
package com.lorrera.jianzhi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrera.jianzhi.entry.CacheAddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <b> 工作地点选择-缓存数据库表</b> <p>
 * 类/接口 : com.lorrera.jianzhi.db.CacheAddressDao.java
 * <p>
 *
 */
public class CacheAddressDao implements ICacheAddressDao{

	/**
	 * 通过一级级别查询工作地点缓存
	 * @param level
	 * @return
	 */
	@Override
	public CacheAddressInfo queryCacheAddress(String level){
		if (level == null || level.trim().equals("")) {
			throw new IllegalArgumentException("Parameter name is null");
		}
		CacheAddressInfo info = null;
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		// No ordering is given, so when two inserted rows share a first-level code, which one's
		// pairs come back first is up to SQLite and only that one is used.
		Cursor cursor = database.query(true, "tb_common_areasimple", new String[] { "code_one", "content_one",
				"code_two", "content_two","code_three", "content_three","code_four", "content_four"},
				"level_one=?", new String[] { level }, null, null, null, null);
		try {
			if (cursor != null) {
				boolean resulet = cursor.moveToFirst();
				if (resulet) {
					info = new CacheAddressInfo();
					// The four levels map pairwise: code_one and content_one go to CodeOne and
					// ContentOne, and likewise up to the fourth level.
					int column = cursor.getColumnIndex("code_one");
					info.setCodeOne(cursor.getString(column));
					column = cursor.getColumnIndex("content_one");
					info.setContentOne(cursor.getString(column));
					
					column = cursor.getColumnIndex("code_two");
					info.setCodeTwo(cursor.getString(column));
					column = cursor.getColumnIndex("content_two");
					info.setContentTwo(cursor.getString(column));
					
					column = cursor.getColumnIndex("code_three");
					info.setCodeThree(cursor.getString(column));
					column = cursor.getColumnIndex("content_three");
					info.setContentThree(cursor.getString(column));
					
					column = cursor.getColumnIndex("code_four");
					info.setCodeFour(cursor.getString(column));
					column = cursor.getColumnIndex("content_four");
					info.setContentFour(cursor.getString(column));
					
				}
			}
		} finally {
			// Closing in finally frees the cursor even if a column read throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * 插入数据
	 * @param info
	 * @return
	 */
	@Override
	public boolean insertCacheAddress(CacheAddressInfo info){
		if (info == null) {
			throw new IllegalArgumentException("Parameter info is null");
		}

		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		ContentValues cv = new ContentValues();
		// Any getter may return null; ContentValues stores that as SQL NULL in the column.
		// level_one is the first-level code, which queryCacheAddress looks up.
		cv.put("level_one", info.getCodeOne());
		// This is the same value as level_one, kept in its own column so it can be returned with
		// the other pairs.
		cv.put("code_one", info.getCodeOne());
		cv.put("content_one", info.getContentOne());
		cv.put("code_two", info.getCodeTwo());
		cv.put("content_two", info.getContentTwo());
		cv.put("code_three", info.getCodeThree());
		cv.put("content_three", info.getContentThree());
		cv.put("code_four", info.getCodeFour());
		cv.put("content_four", info.getContentFour());
		// A positive row id means success; -1 from insert becomes false. No duplicate check is
		// made, so inserting the same choice twice stores two rows.
		return database.insert("tb_common_areasimple", null, cv) > 0 ? true : false;
	}
	
	/**
	 * 取出缓存数据
	 * @return
	 */
	@Override
	public List<CacheAddressInfo> queryAllCacheAddress(){
		// The list is created first, so an empty table gives an empty list rather than null.
		List<CacheAddressInfo> resultList = new ArrayList<CacheAddressInfo>();
		SQLiteDatabase mySQLiteDatabase = DBHelper.getSQLiteDatabaseInstance();
		// distinct is true over the eight selected columns, so two stored rows with identical
		// pairs, for example the same choice inserted twice, come back as one entry.
		Cursor cursor = mySQLiteDatabase.query(true, "tb_common_areasimple", new String[] { "code_one", "content_one",
				"code_two", "content_two","code_three", "content_three","code_four", "content_four"},
				null, null, null, null, null, null);
		try {
			if (cursor != null) {
				// The cursor starts before the first row, so moveToNext visits every row starting
				// with the first and returns false once it passes the last.
				while (cursor.moveToNext()) {
					CacheAddressInfo info = new CacheAddressInfo();
					int column = cursor.getColumnIndex("code_one");
					info.setCodeOne(cursor.getString(column));
					column = cursor.getColumnIndex("content_one");
					info.setContentOne(cursor.getString(column));
					
					column = cursor.getColumnIndex("code_two");
					info.setCodeTwo(cursor.getString(column));
					column = cursor.getColumnIndex("content_two");
					info.setContentTwo(cursor.getString(column));
					
					column = cursor.getColumnIndex("code_three");
					info.setCodeThree(cursor.getString(column));
					column = cursor.getColumnIndex("content_three");
					info.setContentThree(cursor.getString(column));
					
					column = cursor.getColumnIndex("code_four");
					info.setCodeFour(cursor.getString(column));
					column = cursor.getColumnIndex("content_four");
					info.setContentFour(cursor.getString(column));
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
	 * 清空工作地点数据
	 * @return
	 */
	@Override
	public boolean deletAllCacheAddress(){
		boolean resulet;
		// A null where clause deletes every row and returns the count; on an already empty table
		// the count is 0, so false is returned even though the table ends up empty.
		if (DBHelper.getSQLiteDatabaseInstance().delete("tb_common_areasimple", null, null) > 0) {
			resulet = true;
		} else {
			resulet = false;
		}
		return resulet;
	}

}
