/*
 * Declares lookup, insert, update and delete of a user's BaseInfo by user id, plus a last-time
 * update.
 */
package com.lorrera.jianzhi.db;

import com.lorrera.jianzhi.entry.BaseInfo;

public interface IBaseInfoDao {

	public BaseInfo queryBaseInfo(String userid);
	
	public boolean insertBaseInfo (BaseInfo info);
	
	public boolean updateBaseInfo(BaseInfo info);
	
	public boolean updatetime (String lasttime);
	
	public boolean deleteBaseInfo (String userid);
}
