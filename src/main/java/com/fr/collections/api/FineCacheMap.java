/*
 * Concurrent map whose entries can carry a time to live and a maximum idle time. Its put,
 * putIfAbsent and putAll overloads drop the units or the idle limit, remainTimeToLive reports one
 * key's remaining lifetime, and destroy ends the map.
 */
package com.fr.collections.api;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 具有缓存性质的 Map
 */
public interface FineCacheMap<K, V> extends FineMap<K, V>, FineCacheObject, FineCollectionObject {


    /**
     * @param timeToLive 自然删除时间
     * @param maxIdleTime 最大闲置时间
     * @return old value returned.
     */
    V put(K key, V value, long timeToLive, TimeUnit timeToLiveUnit, long maxIdleTime, TimeUnit maxIdleUnit);


    /**
     * No units are given for these two times here, so their meaning rests with the implementation.
     */
    V put(K key, V value, long timeToLive, long maxIdleTime);


    V put(K key, V value, long timeToLive, TimeUnit unit);


    V put(K key, V value, long timeToLive);

    V putIfAbsent(K key, V value, long timeToLive, TimeUnit timeToLiveUnit, long maxIdleTime, TimeUnit maxIdleUnit);


    V putIfAbsent(K key, V value, long timeToLive, long maxIdleTime);


    V putIfAbsent(K key, V value, long ttl, TimeUnit ttlUnit);


    V putIfAbsent(K key, V value, long ttl);

    void putAll(Map<? extends K, ? extends V> map, long timeToLive, TimeUnit timeUnit);


    void putAll(Map<? extends K, ? extends V> map, long timeToLive);

    int size();


    /**
     * The unit of the result, and the value for an absent key, are left to the implementation.
     */
    long remainTimeToLive(K key);


    Set<K> keySet();

    void destroy();

}
