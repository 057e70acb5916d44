/*
 * Gives each CacheEventListener callback an empty body, so a subclass overrides only the events it
 * needs and silently ignores the rest.
 */
package com.fr.cache;

/**
 * The removal, put and update hooks declare CacheException but never throw it here; the expiry,
 * eviction, remove-all and dispose hooks declare no exception.
 */
public abstract class CacheEventAdapter implements CacheEventListener {

    /**
     * @see com.fr.cache.CacheEventListener#notifyElementRemoved(com.fr.cache.FRCache, com.fr.cache.Unity)
     */
    public void notifyElementRemoved(FRCache cache, Unity element) throws CacheException {
    }

    /**
     * @see com.fr.cache.CacheEventListener#notifyElementPut(com.fr.cache.FRCache, com.fr.cache.Unity)
     */
    public void notifyElementPut(FRCache cache, Unity element) throws CacheException {
    }

    /**
     * @see com.fr.cache.CacheEventListener#notifyElementUpdated(com.fr.cache.FRCache, com.fr.cache.Unity)
     */
    public void notifyElementUpdated(FRCache cache, Unity element) throws CacheException {
    }

    /**
     * @see com.fr.cache.CacheEventListener#notifyElementExpired(com.fr.cache.FRCache, com.fr.cache.Unity)
     */
    public void notifyElementExpired(FRCache cache, Unity element) {
    }

    /**
     * @see com.fr.cache.CacheEventListener#notifyElementEvicted(com.fr.cache.FRCache, com.fr.cache.Unity)
     */
    public void notifyElementEvicted(FRCache cache, Unity element) {
    }

    /**
     * @see com.fr.cache.CacheEventListener#notifyRemoveAll(com.fr.cache.FRCache)
     */
    public void notifyRemoveAll(FRCache cache) {
    }

    /**
     * @see com.fr.cache.CacheEventListener#dispose()
     */
    public void dispose() {
    }
}
