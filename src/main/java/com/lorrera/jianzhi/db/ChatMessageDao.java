/*
 * Reads and writes message rows in the tb_message_info table through the shared connection from
 * DBHelper.getSQLiteDatabaseInstance(). Each method fetches that connection itself and keeps no
 * state, so the methods can be called in any order. Delete and both updates find rows by the
 * user_id, company_id and type triple, while the lookups filter by user, by company and type, or
 * by info_type. Read methods copy the nine columns of each row into a new MessageInfo and close
 * their cursor in a finally block. Write methods report a row id or whether any row changed.
 */
package com.lorrera.jianzhi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lorrera.jianzhi.entry.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <默认消息数据库操作实现类>
 */
public class ChatMessageDao implements IChatMessageDao {

    /**
     * Returns every message of one user, newest first by datetime(message_time), or an empty list
     * when no rows match. The distinct flag folds rows that are equal in all nine columns into one
     * entry. A null or blank id throws before the database is touched.
     */
    @Override
    public List<MessageInfo> queryAllInfo(String persionid) {
    	if (persionid == null || persionid.trim().equals("")) {
    		throw new IllegalArgumentException("Parameter persionid is null");
    	}
    	List<MessageInfo> resultList = new ArrayList<MessageInfo>();
        SQLiteDatabase mySQLiteDatabase = DBHelper
                .getSQLiteDatabaseInstance();
        // Sorting through SQLite's datetime() compares times as dates rather than raw text. A
        // message_time it cannot parse yields NULL, and NULLs come last in a descending sort.
        Cursor cursor = mySQLiteDatabase.query(true, "tb_message_info", 
        		new String[]{"user_id", "company_id", "company_name",
        	 "info_type", "company_photo", "message_time", 
        	 "message_detail", "type", "isread"}, 
        			"user_id=?", new String[]{persionid}, null, null, 
        			"datetime(message_time) desc", null);
        if (cursor != null) {
        	// The finally block closes the cursor even when a getter throws, so no cursor stays
        	// open on the shared connection.
        	try {
        		while (cursor.moveToNext()) {
            		MessageInfo Info = new MessageInfo();
            		// Column indexes are looked up by name, so the copy does not depend on the
            		// order of the projection, and every name asked for is in it.
            		int column = cursor.getColumnIndex("user_id");
            		Info.setUser_id(cursor.getString(column));
            		column = cursor.getColumnIndex("company_id");
            		Info.setCompany_id(cursor.getString(column));
            		column = cursor.getColumnIndex("company_name");
            		Info.setCompany_name(cursor.getString(column));
            		column = cursor.getColumnIndex("info_type");
            		Info.setInfo_type(cursor.getString(column));
            		column = cursor.getColumnIndex("company_photo");
            		Info.setCompany_photo(cursor.getString(column));
            		column = cursor.getColumnIndex("message_time");
            		Info.setMessage_time(cursor.getString(column));
            		column = cursor.getColumnIndex("message_detail");
            		Info.setMessage_detail(cursor.getString(column));
            		column = cursor.getColumnIndex("isread");
            		// isread is read as an int: queryUnreadInfo treats 2 as unread and
            		// updateIsread writes 1.
            		Info.setIsread(cursor.getInt(column));
            		column = cursor.getColumnIndex("type");
            		Info.setType(cursor.getString(column));
            		resultList.add(Info);
            	}
        	} finally {
        		cursor.close();
        	}
        }
        return resultList;
    }

	/**
	 * Returns the first message of a company with the given type, or null when none matches. The
	 * filter leaves out user_id, and with no ORDER BY the row picked among several matches is
	 * whichever SQLite yields first.
	 */
	@Override
	public MessageInfo queryInfo(String company_id, String type) {
		if (company_id == null || company_id.trim().equals("")) {
    		throw new IllegalArgumentException("Parameter company_id is null");
    	}
		MessageInfo Info = null;
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		// String.valueOf turns a null type into the text "null", so the bound argument is never
		// null and the query matches only rows whose type is that text.
		Cursor cursor = database.query(true, "tb_message_info",
				new String[] { "user_id", "company_id",
						"company_name", "info_type",
						"company_photo", "message_time",
						"message_detail", "type", "isread" },
				"company_id=? and type=?",
				new String[] { company_id, String.valueOf(type) }, null, null,
				null, null);
		if (cursor != null) {
			try {
				// moveToFirst returns false on an empty result, which leaves Info null.
				boolean resulet = cursor.moveToFirst();
				if (resulet) {
					Info = new MessageInfo();
					int column = cursor.getColumnIndex("user_id");
					Info.setUser_id(cursor.getString(column));
					column = cursor.getColumnIndex("company_id");
					Info.setCompany_id(cursor.getString(column));
					column = cursor.getColumnIndex("company_name");
					Info.setCompany_name(cursor.getString(column));
					column = cursor.getColumnIndex("info_type");
					Info.setInfo_type(cursor.getString(column));
					column = cursor.getColumnIndex("company_photo");
					Info.setCompany_photo(cursor.getString(column));
					column = cursor.getColumnIndex("message_time");
					Info.setMessage_time(cursor.getString(column));
					column = cursor.getColumnIndex("message_detail");
					Info.setMessage_detail(cursor.getString(column));
					column = cursor.getColumnIndex("isread");
					Info.setIsread(cursor.getInt(column));
					column = cursor.getColumnIndex("type");
					Info.setType(cursor.getString(column));
				} 
			} finally {
				cursor.close();
			}
		}
		return Info;
	}

	/**
	 * Writes all nine fields as a new row and returns the result of SQLiteDatabase.insert: the new
	 * row id, or -1 when the insert fails. Nothing checks for an existing row with the same user,
	 * company and type, so repeated calls add duplicate rows.
	 */
	@Override
	public long insert(MessageInfo info) throws SQLException {
		if (info == null) {
    		throw new IllegalArgumentException("Parameter info is null");
    	}
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		ContentValues cv = new ContentValues();
		cv.put("user_id", info.getUser_id());
		cv.put("company_id", info.getCompany_id());
		cv.put("company_name", info.getCompany_name());
		cv.put("info_type", info.getInfo_type());
		cv.put("company_photo", info.getCompany_photo());
		cv.put("message_time", info.getMessage_time());
		cv.put("message_detail", info.getMessage_detail());
		cv.put("isread", info.getIsread());
		cv.put("type", info.getType());
		return database.insert("tb_message_info", null, cv);
	}

	/**
	 * Removes every row matching the user_id, company_id and type of info, and returns true when
	 * at least one row was removed. String.valueOf turns null fields into the text "null", which
	 * matches only rows holding that text and never a SQL NULL.
	 */
	@Override
	public boolean delete(MessageInfo info) throws SQLException {
		if (info == null) {
    		throw new IllegalArgumentException("Parameter info is null");
    	}
		SQLiteDatabase mySQLiteDatabase = DBHelper.getSQLiteDatabaseInstance();
		boolean result;
	    if (mySQLiteDatabase.delete("tb_message_info", "user_id=? and company_id=? and type = ?",
	    		new String[] { String.valueOf(info.getUser_id()), String.valueOf(info.getCompany_id()),
	    		String.valueOf(info.getType()) })>0) {
	    	result = true;
	    } else {
	    	result = false;
	    }
		return result;
	}

	/**
	 * Marks matching rows read by setting isread to 1. For example, a row with isread 2 listed by
	 * queryUnreadInfo drops out of that list after this call. Only the key triple of info is used,
	 * and the method returns true if any row changed.
	 */
	@Override
	public boolean updateIsread(MessageInfo info) {
		if (info == null) {
    		throw new IllegalArgumentException("Parameter info is null");
    	}
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		ContentValues cv = new ContentValues();
		cv.put("isread", 1);
		boolean resulet;
		if (database.update("tb_message_info", cv, "user_id=? and company_id=? and type = ?",
	    		new String[] { String.valueOf(info.getUser_id()), String.valueOf(info.getCompany_id()),
	    		String.valueOf(info.getType()) })>0) {
			resulet = true;
		} else {
			resulet = false;
		}
		return resulet;
	}

	/**
	 * Overwrites all nine columns of rows matching the user, company and type of info with values
	 * from the same object, so the key columns are rewritten with what they already hold. Returns
	 * false when no row matches and does not insert one.
	 */
	@Override
	public boolean updateMessageInfo(MessageInfo info) {
		if (info == null) {
    		throw new IllegalArgumentException("Parameter info is null");
    	}
		boolean resulet;
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		ContentValues cv = new ContentValues();
		cv.put("user_id", info.getUser_id());
		cv.put("company_id", info.getCompany_id());
		cv.put("company_name", info.getCompany_name());
		cv.put("info_type", info.getInfo_type());
		cv.put("company_photo", info.getCompany_photo());
		cv.put("message_time", info.getMessage_time());
		cv.put("message_detail", info.getMessage_detail());
		cv.put("isread", info.getIsread());
		cv.put("type", info.getType());
	    if (database.update("tb_message_info", cv, "user_id=? and company_id=? and type = ?",
	    		new String[] { String.valueOf(info.getUser_id()), String.valueOf(info.getCompany_id()),
	    		String.valueOf(info.getType()) })>0) {
	    	resulet = true;
	    } else {
	    	resulet = false;
	    }
		return resulet;
	}
	
	/**
	 * Lists the type values one user has with one company. Distinct applies to all nine selected
	 * columns, not to type alone, so a type appears once per distinct row. For example, two
	 * messages of type "1" with different times give "1" twice. persionid is not checked, and null
	 * becomes the text "null".
	 */
	@Override
	public List<String> findTypeByCompanyId(String companyid, String persionid) {
		if (companyid == null || companyid.trim().equals("")) {
    		throw new IllegalArgumentException("Parameter companyid is null");
    	}
		List<String> list = new ArrayList<String>();
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		Cursor cursor = database.query(true, "tb_message_info", 
				new String[] { "user_id", "company_id",
				"company_name", "info_type",
				"company_photo", "message_time",
				"message_detail", "type", "isread" },
				"company_id=? and user_id = ?",
				new String[] { companyid, String.valueOf(persionid) }, null, null, null, null);
		if (cursor != null) {
        	try {
        		while (cursor.moveToNext()) {
            		int column = cursor.getColumnIndex("type");
            		list.add(cursor.getString(column));
            	}
        	} finally {
        		cursor.close();
        	}
        }
		return list;
	}

	/**
	 * Lists a user's messages whose isread is 2, the unread marker in this table, in no set order.
	 * Returns an empty list when every message is read.
	 */
	@Override
	public List<MessageInfo> queryUnreadInfo(String persionId) {
		if (persionId == null || persionId.trim().equals("")) {
    		throw new IllegalArgumentException("Parameter persionId is null");
    	}
    	List<MessageInfo> resultList = new ArrayList<MessageInfo>();
        SQLiteDatabase mySQLiteDatabase = DBHelper
                .getSQLiteDatabaseInstance();
        Cursor cursor = mySQLiteDatabase.query(true, "tb_message_info", 
        		new String[]{"user_id", "company_id", "company_name",
        	 "info_type", "company_photo", "message_time", 
        	 "message_detail", "type", "isread"}, 
        			"user_id=? and isread = 2", 
        			new String[]{persionId}, null, null, null, null);
        if (cursor != null) {
        	try {
        		while (cursor.moveToNext()) {
            		MessageInfo Info = new MessageInfo();
            		int column = cursor.getColumnIndex("user_id");
            		Info.setUser_id(cursor.getString(column));
            		column = cursor.getColumnIndex("company_id");
            		Info.setCompany_id(cursor.getString(column));
            		column = cursor.getColumnIndex("company_name");
            		Info.setCompany_name(cursor.getString(column));
            		column = cursor.getColumnIndex("info_type");
            		Info.setInfo_type(cursor.getString(column));
            		column = cursor.getColumnIndex("company_photo");
            		Info.setCompany_photo(cursor.getString(column));
            		column = cursor.getColumnIndex("message_time");
            		Info.setMessage_time(cursor.getString(column));
            		column = cursor.getColumnIndex("message_detail");
            		Info.setMessage_detail(cursor.getString(column));
            		column = cursor.getColumnIndex("isread");
            		Info.setIsread(cursor.getInt(column));
            		column = cursor.getColumnIndex("type");
            		Info.setType(cursor.getString(column));
            		resultList.add(Info);
            	}
        	} finally {
        		cursor.close();
        	}
        }
		return resultList;
	}

	/**
	 * Returns the first message of a user whose info_type column, not the type column, equals
	 * infotype, or null when none matches. The choice among several matches is unordered.
	 */
	@Override
	public MessageInfo queryDataByType(String persionId, String infotype) {
		if (persionId == null || persionId.trim().equals("")) {
    		throw new IllegalArgumentException("Parameter company_id is null");
    	}
		MessageInfo Info = null;
		SQLiteDatabase database = DBHelper.getSQLiteDatabaseInstance();
		Cursor cursor = database.query(true, "tb_message_info",
				new String[] { "user_id", "company_id",
						"company_name", "info_type",
						"company_photo", "message_time",
						"message_detail", "type", "isread" },
						"user_id=? and info_type=?",
						new String[] { persionId, String.valueOf(infotype) }, null, null,
				null, null);
		if (cursor != null) {
			try {
				boolean resulet = cursor.moveToFirst();
				if (resulet) {
					Info = new MessageInfo();
					int column = cursor.getColumnIndex("user_id");
					Info.setUser_id(cursor.getString(column));
					column = cursor.getColumnIndex("company_id");
					Info.setCompany_id(cursor.getString(column));
					column = cursor.getColumnIndex("company_name");
					Info.setCompany_name(cursor.getString(column));
					column = cursor.getColumnIndex("info_type");
					Info.setInfo_type(cursor.getString(column));
					column = cursor.getColumnIndex("company_photo");
					Info.setCompany_photo(cursor.getString(column));
					column = cursor.getColumnIndex("message_time");
					Info.setMessage_time(cursor.getString(column));
					column = cursor.getColumnIndex("message_detail");
					Info.setMessage_detail(cursor.getString(column));
					column = cursor.getColumnIndex("isread");
					Info.setIsread(cursor.getInt(column));
					column = cursor.getColumnIndex("type");
					Info.setType(cursor.getString(column));
				} 
			} finally {
				cursor.close();
			}
		}
		return Info;
	}

}
