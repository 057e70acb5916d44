/*
 * Callbacks that FRCache's notification service calls for each cache event and at shutdown.
 * Exceptions from the put, update, remove and remove-all callbacks reach the caller of the cache
 * operation. Exceptions from the expiry and eviction callbacks are logged and skipped.
 */
package com.fr.cache;

/**
 * 缓存事件监听
 */
public interface CacheEventListener {

    void notifyElementRemoved(FRCache cache, Unity element) throws CacheException;

    void notifyElementPut(FRCache cache, Unity element) throws CacheException;

    void notifyElementUpdated(FRCache cache, Unity element) throws CacheException;

    void notifyElementExpired(FRCache cache, Unity element);

    void notifyElementEvicted(FRCache cache, Unity element);

    void notifyRemoveAll(FRCache cache);

    /**
     * 缓存关闭时调用
     */
    void dispose();
}
