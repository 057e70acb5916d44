/*
 * String-keyed store where set can give an entry a lifetime and prolong can change it. The list
 * methods return every key or every value.
 */
package com.fr.collections.api;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 对每一个缓存项目可以设置过期时间
 *
 */
public interface FineExpirableItem<V> extends FineCollectionObject{


    void prolong(String key, long timeToLive, TimeUnit timeUnit);


    List<String> getAllItemKeys();


    List<V> getAllItemValues();


    V get(String key);


    void set(String key, V value);


    void set(String key, V value, long timeToLive, TimeUnit timeUnit);


    void del(String key);


    boolean contain(String key);
}
