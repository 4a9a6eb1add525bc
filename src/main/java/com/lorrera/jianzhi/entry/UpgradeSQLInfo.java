/*
 * Groups the SQL statements for one database version step from oldVersion to newVersion. The
 * versions default to 0 until set.
 */
package com.lorrera.jianzhi.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库升级语句块
 */
public class UpgradeSQLInfo {
	private int oldVersion;
	private int newVersion;
	/**
	 * Created with the object and never replaced; there is no setter, so callers add statements
	 * through the live list that getSqlList returns.
	 */
	private List<String> sqlList = new ArrayList<String>();

	public int getOldVersion() {
		return oldVersion;
	}

	public void setOldVersion(int oldVersion) {
		this.oldVersion = oldVersion;
	}

	public int getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(int newVersion) {
		this.newVersion = newVersion;
	}

	public List<String> getSqlList() {
		return sqlList;
	}
}
