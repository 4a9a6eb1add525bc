/*
 * Passes address-cache calls through to a DAO that must first be set via setCacheDao; a single
 * lookup returns null for an empty level without calling the DAO.
 */
package com.lorrera.jianzhi.ds;

import android.text.TextUtils;

import com.lorrera.jianzhi.db.ICacheAddressDao;
import com.lorrera.jianzhi.entry.CacheAddressInfo;

import java.util.List;

public class CacheAddressDs implements ICacheAddressDs {

    private ICacheAddressDao cacheDao;

    public ICacheAddressDao getCacheDao() {
        return cacheDao;
    }

    public void setCacheDao(ICacheAddressDao cacheDao) {
        this.cacheDao = cacheDao;
    }


    /**
     * Each item is inserted separately and only the last insert's result is returned, so for items
     * A then B, with A failing and B succeeding, the method gives true; a null or empty list gives
     * false.
     */
    public boolean inserCacheAddress(List<CacheAddressInfo> list) {
        boolean result = false;
        if (list != null && list.size() > 0) {
            for (CacheAddressInfo info : list) {
                result = cacheDao.insertCacheAddress(info);
            }
        }
        return result;
    }

    public CacheAddressInfo queryCacheAddress(String level) {
        return !TextUtils.isEmpty(level) ? cacheDao.queryCacheAddress(level) : null;
    }

    public List<CacheAddressInfo> queryAllCacheAddress() {
        return cacheDao.queryAllCacheAddress();
    }

    public boolean deletAllCacheAddress() {
        return cacheDao.deletAllCacheAddress();
    }


}
