/*
 * Keeps one cache per database provider, and inside it each thread holds its own map of values
 * keyed by cache keys. Entry types are registered once on the shared cache. When a thread asks for
 * a key it has no value for, the registered entry builds one lazily and stores it in that thread's
 * map. Invalidation drops only the calling thread's map, so other threads keep their values until
 * they invalidate their own.
 */
package com.fr.stable.db.cache;

import com.fr.stable.db.DBProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SessionCache {
    /**
     * Filled lazily by getSharedCache, so a provider gets its cache the first time one is
     * requested.
     */
    private static Map<DBProvider, SessionCache> instanceMap = new HashMap<DBProvider, SessionCache>();

    private ThreadLocal<Map<SessionCacheKey, Object>> localCacheMap = new ThreadLocal<Map<SessionCacheKey, Object>>();
    /**
     * Shared by all threads and guarded by the instance lock on writes; it holds factories, not
     * values.
     */
    private Map<SessionCacheKey, SessionCacheEntry> cacheEntryTypeMap = new LinkedHashMap<SessionCacheKey, SessionCacheEntry>();

    public static synchronized SessionCache getSharedCache(DBProvider dbProvider) {
        SessionCache cache = instanceMap.get(dbProvider);
        if (cache == null) {
            cache = new SessionCache();
            instanceMap.put(dbProvider, cache);
        }
        return cache;
    }

    /**
     * Does nothing if no cache was ever created for the provider; otherwise it clears the calling
     * thread's values only.
     */
    public static void invalidateLocalCache(DBProvider dbProvider) {
        SessionCache cache = instanceMap.get(dbProvider);
        if (cache != null) {
            cache.invalidateLocalCache();
        }
    }

    private SessionCache() {
    }

    public synchronized void registerCacheEntryType(SessionCacheEntry<?> cacheEntry) {
        cacheEntryTypeMap.put(cacheEntry.getKey(), cacheEntry);
    }

    public synchronized void unregisterCacheEntryType(SessionCacheEntry<?> cacheEntry) {
        cacheEntryTypeMap.remove(cacheEntry.getKey());
    }

    public void invalidateLocalCache() {
        localCacheMap.remove();
    }

    /**
     * Returns null when the thread has no value and no entry type is registered for the key.
     * Example: the first call for a registered key runs createCache and stores the result, and a
     * second call on the same thread returns that same object. A null result from createCache is
     * not kept, so createCache runs again on the next call.
     */
    public <T> T optCacheEntry(SessionCacheKey<T> key) throws IllegalAccessException {
        assertCacheMapInvalid();

        Object o = localCacheMap.get().get(key);

        if (o == null) {
            SessionCacheEntry entry = cacheEntryTypeMap.get(key);
            if (entry != null) {
                o = entry.createCache();
                localCacheMap.get().put(key, o);
            }
        }

        return (T) o;
    }

    public <T> void putCacheEntry(SessionCacheKey<T> key, T t) throws IllegalAccessException {
        assertCacheMapInvalid();

        localCacheMap.get().put(key, t);
    }

    /**
     * Creates the thread's map on first use, or again after invalidateLocalCache removed it, so
     * the callers can dereference localCacheMap.get().
     */
    private void assertCacheMapInvalid() {
        if (localCacheMap.get() == null) {
            localCacheMap.set(new HashMap<SessionCacheKey, Object>());
        }
    }

    public interface SessionCacheKey<T> {
    }

    public interface SessionCacheEntry<T> {
        public SessionCacheKey<T> getKey();
        public T createCache();
    }

}
