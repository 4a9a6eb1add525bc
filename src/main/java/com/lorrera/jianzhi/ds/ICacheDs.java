package com.lorrera.jianzhi.ds;

import com.lorrera.jianzhi.entry.CacheInfo;

import java.util.List;

/**
 * Cache entries are keyed by name. updateCache inserts when no entry with that name exists.
 */
public interface ICacheDs {


    /**
     * 列表插入
     *
     * @param list
     * @return
     */
    boolean inserCache(List<CacheInfo> list);

    /**
     * 更新数据，不存在则插入
     *
     * @param info
     */
    boolean updateCache(CacheInfo info);

    /**
     * 根据name查询单个信息
     *
     * @return CacheInfo
     */
    CacheInfo queryCache(String name);

    /**
     * 查询所有信息
     *
     * @return List<CacheInfo>
     */
    List<CacheInfo> queryAllCache();

    /**
     * 删除全部
     *
     * @return boolean
     */
    boolean deletAllCache();

}
