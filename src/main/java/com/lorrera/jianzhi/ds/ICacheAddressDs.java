package com.lorrera.jianzhi.ds;

import com.lorrera.jianzhi.entry.CacheAddressInfo;

import java.util.List;

/**
 * Address cache entries are keyed by level. A list insert reports only the outcome of its last
 * item.
 */
public interface ICacheAddressDs {

    /**
     * 列表插入
     *
     * @param list
     * @return
     */
    boolean inserCacheAddress(List<CacheAddressInfo> list);

    /**
     * 根据level查询单个信息
     *
     * @return CacheAddressInfo
     */
    CacheAddressInfo queryCacheAddress(String level);

    /**
     * 查询所有信息
     *
     * @return List<CacheAddressInfo>
     */
    List<CacheAddressInfo> queryAllCacheAddress();

    /**
     * 删除全部
     *
     * @return boolean
     */
    boolean deletAllCacheAddress();
}
