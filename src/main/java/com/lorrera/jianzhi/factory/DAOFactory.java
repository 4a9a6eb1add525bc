/*
 * Hands out data-access objects behind their interfaces from one singleton built when the class
 * loads. Callers such as DSFactory reach it through getInstance and call one getter per table or
 * store. Every getter builds a new object on each call, so callers never share a data-access
 * object.
 */
package com.lorrera.jianzhi.factory;

import com.lorrera.jianzhi.db.BaseInfoDao;
import com.lorrera.jianzhi.db.CacheAddressDao;
import com.lorrera.jianzhi.db.CacheDao;
import com.lorrera.jianzhi.db.ChatMessageDao;
import com.lorrera.jianzhi.db.IBaseInfoDao;
import com.lorrera.jianzhi.db.ICacheAddressDao;
import com.lorrera.jianzhi.db.ICacheDao;
import com.lorrera.jianzhi.db.IChatMessageDao;

/***
 * 数据访问层提供类
 */
public final class DAOFactory {

	private static DAOFactory instance;
	static {
		// Runs in the static initializer when the class loads, so getInstance needs no null check
		// or locking.
		instance = new DAOFactory();

	}

	private DAOFactory() {
		init();
	}

	private void init() {

	}

	public static DAOFactory getInstance() {
		return instance;
	}
	
	/***
	 * 获得数据访问对象
	 * 
	 * @return 接口
	 */

	public IChatMessageDao getChatMessageDao() {

		IChatMessageDao chatMessageDao = new ChatMessageDao();

		return chatMessageDao;
	}
	
	/***
	 * 获得缓存数据的数据访问对象
	 * 
	 * @return
	 */
	public ICacheDao getCacheDao() {
		ICacheDao cacheDao = new CacheDao();
		return cacheDao;
	}
	
	/***
	 * 获得省份城市区域表的数据访问对象
	 * 
	 * @return
	 */
	public ICacheAddressDao getCacheAddressDao() {
		ICacheAddressDao cacheAddressDao = new CacheAddressDao();
		return cacheAddressDao;
	}
	
	/***
	 * 行业职位表的数据访问对象
	 * 
	 * @return
	 */
	public IBaseInfoDao getBaseInfoDao(){
		IBaseInfoDao baseInfoDao = new BaseInfoDao();
		return baseInfoDao;
	}

}
