package com.lorrera.jianzhi.db;

import com.lorrera.jianzhi.entry.CacheInfo;

import java.util.List;

public interface ICacheDao {
	List<CacheInfo> queryAllCache();

	/**
	 * Looks up the single cache record stored under the given name.
	 */
	CacheInfo queryCache(String name);

	boolean updateCache(CacheInfo cache);

	boolean insertCache(CacheInfo cache);

	boolean deletAllCache();
}
