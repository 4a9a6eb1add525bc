package com.lorrera.jianzhi.ds;

import com.lorrera.jianzhi.entry.BaseInfo;

/**
 * Base info is stored per token. The implementation ignores empty tokens and null records,
 * returning null or false.
 */
public interface IBaseInfoDs {
    /**
     * 根据token查询
     *
     * @param token
     * @return
     */
    BaseInfo queryBaseInfo(String token);

    /**
     * 更新
     *
     * @param info
     * @return
     */
    boolean updateBaseInfo(BaseInfo info);

    /**
     * 根据token删除
     *
     * @param token
     * @return
     */
    boolean deleteBaseInfo(String token);

    /**
     * 插入
     *
     * @param info
     * @return
     */
    boolean insertBaseInfo(BaseInfo info);

    /**
     * 更新时间
     *
     * @param lasttime
     * @return
     */
    boolean updateTime(String lasttime);
}
