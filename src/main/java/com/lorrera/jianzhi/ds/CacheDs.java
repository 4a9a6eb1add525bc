/*
 * Passes name-keyed cache calls to a DAO set via setCacheDao, and adds a
 * query-then-update-or-insert path for single records.
 */
package com.lorrera.jianzhi.ds;

import android.text.TextUtils;

import com.lorrera.jianzhi.db.ICacheDao;
import com.lorrera.jianzhi.entry.CacheInfo;

import java.util.List;

public class CacheDs implements ICacheDs {
    private ICacheDao cacheDao;

    public ICacheDao getCacheDao() {
        return cacheDao;
    }

    public void setCacheDao(ICacheDao cacheDao) {
        this.cacheDao = cacheDao;
    }

    @Override
    public boolean inserCache(List<CacheInfo> list) {
        boolean result = false;
        if (list != null && list.size() > 0) {
            for (CacheInfo info : list) {
                result = cacheDao.insertCache(info);
            }
        }
        return result;
    }

    @Override
    public boolean updateCache(CacheInfo info) {
        boolean result = false;
        // A record with no name is rejected with false, since the name is the key used to find an
        // existing row.
        if (info != null && !TextUtils.isEmpty(info.getName())) {
            CacheInfo existing = cacheDao.queryCache(info.getName());
            if (existing != null) {
                result = cacheDao.updateCache(info);
            } else {
                result = cacheDao.insertCache(info);
            }
        }
        return result;
    }

    @Override
    public CacheInfo queryCache(String name) {
        return !TextUtils.isEmpty(name) ? cacheDao.queryCache(name) : null;
    }

    @Override
    public List<CacheInfo> queryAllCache() {
        return cacheDao.queryAllCache();
    }

    @Override
    public boolean deletAllCache() {
        return cacheDao.deletAllCache();
    }
}
