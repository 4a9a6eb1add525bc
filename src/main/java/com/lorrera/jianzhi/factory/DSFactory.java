/*
 * Builds the data-service objects and wires each one to its matching data-access object from
 * DAOFactory. Every getter follows the same order: create a new service, fetch a new data-access
 * object, inject it through a setter, then return the service. A caller therefore gets a ready
 * pair that no other caller shares, on every call. The factory itself is a singleton created when
 * the class loads.
 */
package com.lorrera.jianzhi.factory;

import com.lorrera.jianzhi.db.IBaseInfoDao;
import com.lorrera.jianzhi.db.ICacheAddressDao;
import com.lorrera.jianzhi.db.ICacheDao;
import com.lorrera.jianzhi.db.IChatMessageDao;
import com.lorrera.jianzhi.ds.BaseInfoDs;
import com.lorrera.jianzhi.ds.CacheAddressDs;
import com.lorrera.jianzhi.ds.CacheDs;
import com.lorrera.jianzhi.ds.ChatMessageDs;
import com.lorrera.jianzhi.ds.IBaseInfoDs;
import com.lorrera.jianzhi.ds.ICacheAddressDs;
import com.lorrera.jianzhi.ds.ICacheDs;
import com.lorrera.jianzhi.ds.IChatMessageDs;

/***
 * 数据服务层提供类
 */
public final class DSFactory {

	private static DSFactory instance;

	static {
		instance = new DSFactory();

	}

	private DSFactory() {
		init();
	}

	private void init() {

	}

	public static DSFactory getInstance() {
		return instance;
	}

	/***
	 * 初始化数据访问对象
	 * 
	 * @return
	 */
	public IChatMessageDs getChatMessageDs() {
		IChatMessageDs chatMessageDs = new ChatMessageDs();
		// The setter is called on the concrete ChatMessageDs type. The cast below holds because
		// the object was created as that class on the line above.
		IChatMessageDao chatMessageDao = DAOFactory.getInstance()
				.getChatMessageDao();

		((ChatMessageDs) chatMessageDs).setChatMessageDao(chatMessageDao);

		return chatMessageDs;
	}
	
	/***
	 * 初始化缓存数据的数据访问对象
	 * 
	 * @return
	 */
	public ICacheDs getCacheDs() {
		ICacheDs cacheDs = new CacheDs();
		ICacheDao cacheDao = DAOFactory.getInstance().getCacheDao();

		((CacheDs) cacheDs).setCacheDao(cacheDao);

		return cacheDs;
	}
	
	/***
	 * 初始化 省份城市区域表的数据访问对象
	 * 
	 * @return
	 */
	public ICacheAddressDs getCacheAddressDs(){
		ICacheAddressDs cacheAddressDs = new CacheAddressDs();
		// The address service gets its data-access object through a setter named setCacheDao.
		ICacheAddressDao cacheAddressDao = DAOFactory.getInstance().getCacheAddressDao();

		((CacheAddressDs) cacheAddressDs).setCacheDao(cacheAddressDao);
		return cacheAddressDs;
		
	}
	
	/***
	 * 初始化 行业职位表的数据访问对象
	 * 
	 * @return
	 */
	public IBaseInfoDs getBaseInfoDs(){
		IBaseInfoDs baseInfoDs = new BaseInfoDs();
		IBaseInfoDao baseDao= DAOFactory.getInstance().getBaseInfoDao();

		((BaseInfoDs)baseInfoDs).setBaseInfoDao(baseDao);
		
		return baseInfoDs;
		
	}

}
