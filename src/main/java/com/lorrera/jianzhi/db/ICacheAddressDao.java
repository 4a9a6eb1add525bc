package com.lorrera.jianzhi.db;

import com.lorrera.jianzhi.entry.CacheAddressInfo;

import java.util.List;

/**
 * <p>
 * 缓存地址操作接口
 * 
 */
public interface ICacheAddressDao {
	List<CacheAddressInfo> queryAllCacheAddress();

	/**
	 * Looks up a single cache address record by first-level code.
	 */
	CacheAddressInfo queryCacheAddress(String level);

	boolean insertCacheAddress(CacheAddressInfo entity);

	boolean deletAllCacheAddress();
}
