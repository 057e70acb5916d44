/*
 * The storage behind FRCache. It distinguishes reads that count as an access from quiet reads that
 * do not.
 */
package com.fr.cache;

/**
 * 缓存元素的存储
 */
public interface Store {

    void put(Unity element) throws CacheException;

    Unity get(Object key);

    /**
     * 读取但不记录访问
     */
    Unity getQuiet(Object key);

    Unity remove(Object key);

    void removeAll() throws CacheException;

    boolean containsKey(Object key);

    int getSize();

    void flush();

    void dispose();
}
