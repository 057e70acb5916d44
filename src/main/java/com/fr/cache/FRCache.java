/*
 * An in-memory cache of key and value pairs wrapped in Unity elements. It pairs a Store created
 * for this cache with a notification service that tells registered listeners about puts, updates,
 * removals, expiry and eviction. Every operation except dispose first checks that the status is
 * ALIVE, so after dispose they throw IllegalStateException. Expiry is checked lazily on get using
 * the configured time-to-live and time-to-idle. The store subclasses also consult isExpired when
 * they drop an element, to pick an expiry or eviction event.
 */
package com.fr.cache;

import com.fr.log.FineLoggerFactory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 内存缓存
 * Holds at most maxElementsInMemory elements in a memory store evicting by the configured policy.
 * An element expires timeToLiveSeconds after it was put or timeToIdleSeconds after its last read
 * (0 means never); an expired element reads as absent and is removed then.
 */
public class FRCache {

    private final CacheConfiguration configuration;

    /**
     * An inner instance, so each callback can pass the owning cache as FRCache.this.
     */
    private final CacheEventNotificationService notificationService = new CacheEventNotificationService();

    private final Store store;

    /**
     * Volatile so checkAlive on any thread sees the SHUTDOWN written by the synchronized dispose
     * without taking the lock.
     */
    private volatile Status status;

    public FRCache(CacheConfiguration configuration) {
        this.configuration = configuration;
        this.status = Status.STATUS_UNINITIALISED;
        // The store receives this cache and calls back into it, for example through isExpired, so
        // the status only becomes ALIVE once the store exists.
        this.store = MemoryStore.create(this);
        this.status = Status.STATUS_ALIVE;
    }

    public String getName() {
        return configuration.getName();
    }

    public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
        return configuration.getMemoryStoreEvictionPolicy();
    }

    public int getMaxElementsInMemory() {
        return configuration.getMaxElementsInMemory();
    }

    public long getTimeToIdleSeconds() {
        return configuration.getTimeToIdleSeconds();
    }

    public long getTimeToLiveSeconds() {
        return configuration.getTimeToLiveSeconds();
    }

    public Status getStatus() {
        return status;
    }

    public Store getStore() {
        return store;
    }

    public CacheEventNotificationService getCacheEventNotificationService() {
        return notificationService;
    }

    /**
     * 放入缓存，同键的旧值被替换
     */
    public void put(Object key, Object value) throws CacheException {
        checkAlive();
        Unity element = new Unity(key, value);
        // Presence is tested before the put, because afterwards the key would always be present
        // and every put would look like an update.
        boolean exists = store.containsKey(key);
        // The store may drop an older element here when it is full, which fires an expiry or
        // eviction event before the put or update event below.
        store.put(element);
        if (exists) {
            notificationService.notifyElementUpdated(element);
        } else {
            notificationService.notifyElementPut(element);
        }
    }

    /**
     * 取元素，过期的元素被移除并返回 null
     */
    public Unity get(Object key) {
        checkAlive();
        // Expiry is judged before this read counts as an access, or an idle element never expires.
        Unity element = store.getQuiet(key);
        if (element == null) {
            return null;
        }
        // An expired element is removed and reported as expired, and the caller sees null just as
        // for a missing key.
        if (isExpired(element)) {
            store.remove(key);
            notificationService.notifyElementExpiry(element);
            return null;
        }
        // This second read goes through get rather than getQuiet, so only this read of an element
        // still alive counts as an access.
        return store.get(key);
    }

    /**
     * 取值，不存在或已过期时为 null
     */
    public Object getObject(Object key) {
        Unity element = get(key);
        // A stored null value also yields null, so it cannot be told apart from a missing or
        // expired key.
        return element == null ? null : element.getObjectValue();
    }

    public boolean isExpired(Unity element) {
        return element.isExpired(getTimeToLiveSeconds(), getTimeToIdleSeconds());
    }

    public boolean remove(Object key) {
        checkAlive();
        // Listeners hear of a removal only when the store actually held the key, and the return
        // value reports the same.
        Unity element = store.remove(key);
        if (element != null) {
            notificationService.notifyElementRemoved(element);
            return true;
        }
        return false;
    }

    public void removeAll() throws CacheException {
        checkAlive();
        store.removeAll();
        // Listeners are told of remove-all even when the store was already empty.
        notificationService.notifyRemoveAll();
    }

    public int getSize() {
        return store.getSize();
    }

    /**
     * 关闭缓存：先通知监听者，再清空存储
     */
    public synchronized void dispose() {
        // Synchronized with this early return, so a second dispose does nothing.
        if (status == Status.STATUS_SHUTDOWN) {
            return;
        }
        try {
            notificationService.dispose();
        } finally {
            // In the finally block, so the store is disposed and the status set to SHUTDOWN even
            // when a listener's dispose throws.
            store.dispose();
            status = Status.STATUS_SHUTDOWN;
        }
    }

    private void checkAlive() {
        if (status != Status.STATUS_ALIVE) {
            throw new IllegalStateException("The " + getName() + " Cache is not alive.");
        }
    }

    /**
     * 缓存的事件通知
     */
    public class CacheEventNotificationService {

        /**
         * A copy-on-write set, so listeners can be added or removed while a notification loop
         * runs. Each loop walks a snapshot, and duplicates are not stored twice.
         */
        private final Set<CacheEventListener> listeners = new CopyOnWriteArraySet<CacheEventListener>();

        public boolean registerListener(CacheEventListener listener) {
            // A null listener is refused. A listener that is already registered makes add, and
            // this method, return false.
            return listener != null && listeners.add(listener);
        }

        public boolean unregisterListener(CacheEventListener listener) {
            return listeners.remove(listener);
        }

        /**
         * An exception from a listener is not caught here. It stops the loop for the remaining
         * listeners and reaches the caller of put.
         */
        public void notifyElementPut(Unity element) throws CacheException {
            for (CacheEventListener listener : listeners) {
                listener.notifyElementPut(FRCache.this, element);
            }
        }

        public void notifyElementUpdated(Unity element) throws CacheException {
            for (CacheEventListener listener : listeners) {
                listener.notifyElementUpdated(FRCache.this, element);
            }
        }

        public void notifyElementRemoved(Unity element) throws CacheException {
            for (CacheEventListener listener : listeners) {
                listener.notifyElementRemoved(FRCache.this, element);
            }
        }

        public void notifyElementExpiry(Unity element) {
            for (CacheEventListener listener : listeners) {
                try {
                    listener.notifyElementExpired(FRCache.this, element);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }

        public void notifyElementEvicted(Unity element) {
            for (CacheEventListener listener : listeners) {
                try {
                    listener.notifyElementEvicted(FRCache.this, element);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }

        public void notifyRemoveAll() {
            for (CacheEventListener listener : listeners) {
                listener.notifyRemoveAll(FRCache.this);
            }
        }

        public void dispose() {
            for (CacheEventListener listener : listeners) {
                listener.dispose();
            }
            // Cleared only after each listener's dispose has run.
            listeners.clear();
        }
    }
}
