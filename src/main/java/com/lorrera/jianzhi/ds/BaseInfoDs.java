/*
 * Wraps an injected base-info DAO and screens out null records and empty tokens before each call,
 * returning null or false without reaching the DAO. The DAO must be set through setBaseInfoDao
 * before any method runs. Insert works as an upsert keyed by token: it looks up the stored row
 * first and carries over its last time when the new record has none.
 */
package com.lorrera.jianzhi.ds;

import android.text.TextUtils;

import com.lorrera.jianzhi.db.IBaseInfoDao;
import com.lorrera.jianzhi.entry.BaseInfo;

public class BaseInfoDs implements IBaseInfoDs {
    private IBaseInfoDao baseInfoDao;

    public IBaseInfoDao getBaseInfoDao() {
        return baseInfoDao;
    }

    public void setBaseInfoDao(IBaseInfoDao baseInfoDao) {
        this.baseInfoDao = baseInfoDao;
    }

    /**
     * 根据token查询
     *
     * @param token
     * @return
     */
    public BaseInfo queryBaseInfo(String token) {
        BaseInfo info = null;
        if (!TextUtils.isEmpty(token)) {
            info = baseInfoDao.queryBaseInfo(token);
        }
        return info;
    }

    /**
     * 更新
     *
     * @param info
     * @return
     */
    public boolean updateBaseInfo(BaseInfo info) {
        return info != null ? baseInfoDao.updateBaseInfo(info) : false;
    }

    /**
     * 根据token删除
     *
     * @param token
     * @return
     */
    public boolean deleteBaseInfo(String token) {
        return !TextUtils.isEmpty(token) ? baseInfoDao.deleteBaseInfo(token) : false;
    }

    /**
     * 插入
     *
     * @param info
     * @return
     */
    public boolean insertBaseInfo(BaseInfo info) {
        if (info != null) {
            // The lookup uses the record's own token, and an existing row sends the call to update
            // instead of insert.
            BaseInfo baseinfo = baseInfoDao.queryBaseInfo(info.getToken());
            if (baseinfo != null) {//插入之前查询是否有这条数据，存在就更新，不存在就插入
                // An empty last time on the incoming record would otherwise overwrite the stored
                // one, so the old value is copied in first.
                if (TextUtils.isEmpty(info.getLastTime())) {
                    info.setLastTime(baseinfo.getLastTime());
                }
                return baseInfoDao.updateBaseInfo(info);
            } else {
                return baseInfoDao.insertBaseInfo(info);
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean updateTime(String lasttime) {
        // The value goes straight to the DAO, with none of the null or empty checks the other
        // methods apply.
        return baseInfoDao.updatetime(lasttime);
    }

}
