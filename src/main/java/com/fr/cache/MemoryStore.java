package com.fr.cache;

import java.util.Map;

/**
 * Base for in-memory stores; subclasses supply the map and apply their eviction order in doPut.
 */
public abstract class MemoryStore implements Store {

	/**
	 * The <code>Cache</code> whose elements this <code>MemoryStore</code> stores.
	 */
	protected FRCache cache;

    /**
     * Map where the elements are stored.
     */
    protected Map map;

    /**
     * Status of the store
     */
    protected Status status = Status.STATUS_UNINITIALISED;

	protected MemoryStore(FRCache cache) {
		this.cache = cache;
		this.status = Status.STATUS_ALIVE;
	}

	/**
	 * Creates a memory store for a <code>Cache</code>.
	 * @param cache the cache for which is created
	 */
	public static MemoryStore create(FRCache cache) {
        MemoryStore store = null;
		MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = cache.getMemoryStoreEvictionPolicy();
		// An unknown policy leaves store null, which callers receive unchanged.
		if (memoryStoreEvictionPolicy.equals(MemoryStoreEvictionPolicy.LRU)) {
            store = new LruMemoryStore(cache);
		} else if (memoryStoreEvictionPolicy.equals(MemoryStoreEvictionPolicy.FIFO)) {
			store = new FifoMemoryStore(cache);
		} else if (memoryStoreEvictionPolicy.equals(MemoryStoreEvictionPolicy.LFU)) {
            store = new LfuMemoryStore(cache);
        }
        return store;
	}


    /**
     * @inheritDoc
     */
    public final boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * Prepares for shutdown.
     */
    public synchronized void dispose() {
        // Repeat calls are ignored so flush and the cache reset run only once.
        if (status.equals(Status.STATUS_SHUTDOWN)) {
            return;
        }
        status = Status.STATUS_SHUTDOWN;
        flush();
        // After dispose, evict and notifyExpiry would fail because they reach the cache through
        // this field.
        cache = null;
    }

    /**
     * @inheritDoc
     */
    public final synchronized void flush() {
        clear();
    }

    /**
     * Gets an element from the MemoryStore.
     * <p>
     * Updates the access statistics of the Unity.
     *
     * @return the element, or null if absent
     */
    public final synchronized Unity get(Object key) {

        Unity Unity = (Unity) map.get(key);

        if (Unity != null) {
            // Only get records an access; getQuiet reads without affecting eviction order.
            Unity.updateAccessStatistics();
        }
        return Unity;
    }

    /**
     * Returns the keys of the MemoryStore as an array.
     */
    public final Object[] getKeyArray() {
        // Not synchronized, so a concurrent put or remove can race with copying the keys.
        return map.keySet().toArray();
    }

    /**
     * @inheritDoc
     */
    public final synchronized Unity getQuiet(Object key) {

        return (Unity) map.get(key);
    }

    /**
     * @inheritDoc
     */
    public final int getSize() {
        return map.size();
    }

    /**
     * @inheritDoc
     */
    public final synchronized void put(Unity Unity) throws CacheException {

        if (Unity != null) {
            // The map entry is stored before doPut so a subclass can count it when deciding to
            // evict.
            map.put(Unity.getObjectKey(), Unity);
            doPut(Unity);
        }
    }

    /**
     * Hook called after an element is put.
     *
     * @param Unity the element that was put
     */
    protected void doPut(Unity Unity) throws CacheException {

    }


    /**
     * 淘汰要处理
     *
     * @param Unity the element being evicted
     */
    protected final void evict(Unity Unity) throws CacheException {
        cache.getCacheEventNotificationService().notifyElementEvicted(Unity);
    }

    /**
     * 过期调用方法
     * notify expired
     *
     * @param Unity the expired element
     */
    protected final void notifyExpiry(Unity Unity) {
        cache.getCacheEventNotificationService().notifyElementExpiry(Unity);
    }

    /**
     * @return true if the MemoryStore is full.
     */
    protected final boolean isFull() {
        // Full means strictly more than the limit, i.e. a store with limit 10 reports full only at
        // 11 elements.
        return map.size() > cache.getMaxElementsInMemory();
    }

    /**
     * @inheritDoc
     */
    public final synchronized Unity remove(Object key) {
        return (Unity) map.remove(key);
    }

    /**
     * @inheritDoc
     */
    public final void removeAll() throws CacheException {
        clear();
    }

    /**
     * removes all elements stored in the Cache
     */
    protected final void clear() {
        map.clear();
    }

}
