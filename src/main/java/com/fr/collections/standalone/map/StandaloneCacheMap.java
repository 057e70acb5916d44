/*
 * Keeps values in a ConcurrentHashMap and adds per-key time-to-live and idle expiry on top. Three
 * side maps keyed like the container hold each key's absolute deadline, its absolute idle deadline
 * and its idle span in milliseconds, which is added to the access time to push the idle deadline
 * forward when the key is read. Lookups check both deadlines lazily and report an expired key as
 * absent without removing it; a task scheduled at construction removes expired keys from all maps
 * every five seconds. Compound operations such as get, put with expiry and the cleanup pass
 * synchronize on this so the container and side maps change together.
 */
package com.fr.collections.standalone.map;

import com.fr.collections.api.FineCacheMap;
import com.fr.collections.standalone.StandaloneObject;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 单机 {@link FineCacheMap} 实现
 *
 */
public class StandaloneCacheMap<K, V> implements FineCacheMap<K, V>, StandaloneObject {

    // 键过期时间
    private Map<K, Long> KEY_EXPIRE = new ConcurrentHashMap<K, Long>();
    // 键空闲状态的过期时间
    private Map<K, Long> KEY_EXPIRE_IDLE = new ConcurrentHashMap<K, Long>();
    /**
     * Idle span in milliseconds per key; getOperation and the other renewing paths add it to the
     * current time to get the new idle deadline.
     */
    private Map<K, Long> MAX_IDLE_TIME = new ConcurrentHashMap<K, Long>();
    /**
     * An idle span equal to this value is never renewed by updateKeyExpireIdleTime.
     */
    private static final Long MAX_EXPIRE_TIME = Long.valueOf(Long.MAX_VALUE / 100);
    /**
     * Zero in either deadline map means no deadline: timeExpire never treats it as reached, and an
     * idle span of zero is not renewed.
     */
    private static final Long NO_EXPIRE_TIME = Long.valueOf(0);
    /**
     * timeExpire counts a deadline as reached once current minus deadline exceeds this value; with
     * deadline 1000, current 986 gives -14 and is expired, while current 985 gives -15 and is not.
     */
    private static final long SYSTEM_ACCURACY_COMPATIBILITY = -15L;
    private String name;
    /**
     * Holds the values themselves; an expired entry stays here until the cleanup pass or an
     * explicit remove takes it out.
     */
    private ConcurrentHashMap<K, V> container = new ConcurrentHashMap<K, V>();
    /**
     * Runs the periodic cleanup; the one-argument constructor supplies a pool sized to the
     * processor count.
     */
    private ScheduledExecutorService executorService;
    /**
     * Handle of the periodic cleanup task, cancelled by destroy.
     */
    private ScheduledFuture<?> cleanFuture;

    public StandaloneCacheMap(String name) {
        this(name, ModuleContext.getExecutor().newScheduledThreadPool(Runtime.getRuntime().availableProcessors(),
                new NamedThreadFactory("StandaloneCacheMap")));
    }

    public StandaloneCacheMap(String name, ScheduledExecutorService scheduledExecutorService) {
        this.name = name;
        this.executorService = scheduledExecutorService;
        // init schedules the cleanup on executorService, so that field must be set first; the
        // first run starts at once.
        this.init();
    }

    @Override
    public V put(K key, V value) {
        // Both key and value must be non-null; putOperation then drops any earlier deadlines, so
        // this entry never expires.
        checkKey(key);
        checkValue(value);
        return putOperation(key, value);
    }

    @Override
    public V put(K key, V value, long ttl, TimeUnit ttlUnit, long maxIdleTime, TimeUnit maxIdleUnit) {
        putParameterCheck(key, value, ttl, ttlUnit, maxIdleTime, maxIdleUnit);
        // With neither limit set this falls back to a plain put, which also clears deadlines left
        // by an earlier timed put of the same key.
        if (ttl == 0 && maxIdleTime == 0) {
            return put(key, value);
        }
        // Deadlines are absolute epoch milliseconds and zero stays as no deadline; for example ttl
        // 2 SECONDS at time 10_000 gives 12_000.
        long _expireAt = 0;
        if (ttl > 0) {
            _expireAt = System.currentTimeMillis() + ttlUnit.toMillis(ttl);
        }
        long _expireAtIdle = 0;
        long _maxIdl = 0;
        // The span is kept as well as the deadline so that each later access can reset the
        // deadline to access time plus span.
        if (maxIdleTime > 0) {
            _maxIdl = maxIdleUnit.toMillis(maxIdleTime);
            _expireAtIdle = System.currentTimeMillis() + _maxIdl;
        }
        return putOperation(key, value, _expireAt, _expireAtIdle, _maxIdl);
    }

    @Override
    public V put(K key, V value, long ttl, long maxIdleTime) {
        return put(key, value, ttl, TimeUnit.MILLISECONDS, maxIdleTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public V put(K key, V value, long ttl, TimeUnit ttlUnit) {
        return put(key, value, ttl, ttlUnit, 0, null);
    }

    @Override
    public V put(K key, V value, long ttl) {
        return put(key, value, ttl, TimeUnit.MILLISECONDS, 0, null);
    }

    @Override
    public V get(Object key) {
        checkKey(key);
        // The unchecked cast relies on callers passing keys of type K; expired or absent keys give
        // null.
        return getOperation((K) key);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, TimeUnit ttlUnit, long maxIdleTime, TimeUnit maxIdleUnit) {
        putParameterCheck(key, value, ttl, ttlUnit, maxIdleTime, maxIdleUnit);
        if (ttl == 0 && maxIdleTime == 0) {
            return put(key, value);
        }
        long _expireAt = 0;
        if (ttl > 0) {
            _expireAt = System.currentTimeMillis() + ttlUnit.toMillis(ttl);
        }
        long _expireAtIdle = 0;
        long _maxIdl = 0;
        if (maxIdleTime > 0) {
            _maxIdl = maxIdleUnit.toMillis(maxIdleTime);
            _expireAtIdle = System.currentTimeMillis() + _maxIdl;
        }
        // Inserts only when get finds no live value for the key; an expired value still in the
        // container counts as absent and is overwritten.
        return putIfAbsentOperation(key, value, _expireAt, _expireAtIdle, _maxIdl);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, long maxIdleTime) {
        return putIfAbsent(key, value, ttl, TimeUnit.MILLISECONDS, maxIdleTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl, TimeUnit ttlUnit) {
        return putIfAbsent(key, value, ttl, ttlUnit, 0, null);
    }

    @Override
    public V putIfAbsent(K key, V value, long ttl) {
        return putIfAbsent(key, value, ttl, TimeUnit.MILLISECONDS, 0, null);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m, long lifeTime, TimeUnit lifeTimeUnit) {
        // Only the map itself is checked for null, not its entries.
        checkValue(m);
        // Zero lifetime copies entries into the container alone; the deadline maps are not
        // touched.
        if (lifeTime == 0) {
            container.putAll(m);
            return;
        }
        if (lifeTime < 0) {
            throw new IllegalArgumentException("ttl can't be negative");
        }
        if (lifeTime > 0 && lifeTimeUnit == null) {
            throw new NullPointerException("ttlUnit param can't be null");
        }
        // Every entry gets the same absolute deadline and no idle expiry.
        putAllOperation(m, System.currentTimeMillis() + lifeTimeUnit.toMillis(lifeTime));
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m, long lifeTime) {
        putAll(m, lifeTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public int size() {
        // Counts raw container entries, including ones past their deadline that the cleanup pass
        // has not removed yet.
        return this.container.size();

    }

    @Override
    public boolean isEmpty() {
        return this.size() == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        checkKey(key);
        return containKeyOperation((K) key);
    }

    /**
     * Null keys are rejected up front with a message; ConcurrentHashMap would reject them too.
     */
    protected void checkKey(Object key) {
        if (key == null) {
            throw new NullPointerException("map key can't be null");
        }
    }

    protected void checkValue(Object value) {
        if (value == null) {
            throw new NullPointerException("map value can't be null");
        }
    }

    @Override
    public boolean containsValue(Object value) {
        // Scans every entry under the lock, so the cost grows with map size; a matching value
        // counts only if its key has not expired.
        checkValue(value);
        boolean found = false;
        synchronized (this) {
            for (Entry<K, V> entry : this.container.entrySet()) {
                if (entry.getValue().equals(value)) {
                    if (!keyExpire(entry.getKey())) {
                        found = true;
                        break;
                    }
                }
            }
            return found;
        }

    }

    @Override
    public V remove(Object key) {
        checkKey(key);
        synchronized (this) {
            // The entry is removed from the container in any case, but its old value is returned
            // only when the key was still live at that moment.
            V v = this.container.remove(key);
            if (!keyExpire((K) key, System.currentTimeMillis())) {
                return v;
            }
            return null;
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        this.container.putAll(m);
    }

    @Override
    public void clear() {
        // Empties the container and all three deadline maps.
        this.container.clear();
        this.KEY_EXPIRE.clear();
        this.KEY_EXPIRE_IDLE.clear();
        this.MAX_IDLE_TIME.clear();
    }

    @Override
    public long remainTimeToLive(K key) {
        // Returns -2 when the key is not in the container, -1 when it has no deadline record,
        // otherwise the milliseconds left floored at zero; a deadline of 12_000 at time 10_500
        // gives 1500.
        synchronized (this) {
            checkKey(key);
            if (!this.container.containsKey(key)) {
                return -2;
            }
            Long l = this.KEY_EXPIRE.get(key);
            if (l == null) {
                return -1;
            }
            long expire = l - System.currentTimeMillis();
            return expire > 0 ? expire : 0;
        }
    }

    @Override
    public Set<K> keySet() {
        // Iteration over this view skips keys that containsKey reports absent or expired.
        return new KeySet(this.container.keySet());
    }

    @Override
    public void destroy() {
        FineLoggerFactory.getLogger().debug(this.name + " cache map destroy");
        this.clear();
        // Clearing first leaves nothing for a cleanup run to remove; cancel(true) may interrupt a
        // cleanup run that is in progress.
        this.cleanFuture.cancel(true);
    }

    @Override
    public Collection<V> values() {
        return new Values(this.container.entrySet());
    }

    @Override
    public Set<Entry<K,V>> entrySet() {
        return new EntrySet(this.container.entrySet());
    }

    @Override
    public V putIfAbsent(K key, V value) {
        // Works on the container alone: no null checks, and no deadlines are read or written.
        return this.container.putIfAbsent(key, value);

    }

    @Override
    public boolean remove(Object key, Object value) {
        // Succeeds only when the key is mapped to this value and has not expired; if the removed
        // entry had expired, false is returned even though it is gone from the container.
        boolean removed = this.container.remove(key, value);
        if (removed && !keyExpire((K) key)) {
            removeKeyExpireSetting((K) key);
            return removed;
        }
        return false;
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        synchronized (this) {
            // The idle deadline is renewed before the compare, whether or not the replace
            // succeeds.
            updateKeyExpireIdleTime(key, System.currentTimeMillis());
            return this.container.replace(key, oldValue, newValue);
        }
    }

    @Override
    public V replace(K key, V value) {
        synchronized (this) {
            // The container is updated even for an expired key, but null is returned in that case
            // and only a live hit renews the idle deadline.
            V v = this.container.replace(key, value);
            boolean expire = keyExpire(key);
            if (v != null && !expire) {
                updateKeyExpireIdleTime(key, System.currentTimeMillis());
                return v;
            }
            return null;
        }
    }

    protected boolean containKeyOperation(K key) {
        synchronized (this) {
            long current = System.currentTimeMillis();
            // An expired key is reported absent even while its entry is still in the container.
            if (!keyExpire(key, current)) {
                boolean present = this.container.containsKey(key);
                if (!present) {
                    this.updateKeyExpireIdleTime(key, current);
                }
                return present;
            }
            return false;
        }
    }

    protected V putOperation(K key, V value) {
        synchronized (this) {
            // Deadlines are dropped under the same lock as the put, so the new value never
            // inherits an old deadline.
            removeKeyExpireSetting(key);
            return this.container.put(key, value);
        }
    }

    /**
     * Clears one key from all three deadline maps.
     */
    private void removeKeyExpireSetting(K key) {
        FineLoggerFactory.getLogger().debug(this.name + ":" + "removeKeyExpireSetting" + ":" + key);
        this.KEY_EXPIRE.remove(key);
        this.KEY_EXPIRE_IDLE.remove(key);
        this.MAX_IDLE_TIME.remove(key);
    }

    protected V putOperation(K key, V value, long expireAt, long expireAtIdle, long maxIdle) {
        synchronized (this) {
            // The absolute deadline is always written, even when it is zero; the idle maps are
            // written only for a non-zero span.
            this.KEY_EXPIRE.put(key, expireAt);
            if (maxIdle != 0) {
                this.KEY_EXPIRE_IDLE.put(key, expireAtIdle);
                this.MAX_IDLE_TIME.put(key, maxIdle);
            }
            return this.container.put(key, value);
        }
    }

    protected void putAllOperation(Map<? extends K, ? extends V> m, long _expireAt) {
        synchronized (this) {
            // All entries share one deadline and get no idle settings.
            for (Map.Entry<? extends K, ? extends V> en : m.entrySet()) {
                this.container.put(en.getKey(), en.getValue());
                this.KEY_EXPIRE.put(en.getKey(), _expireAt);
            }
        }
    }

    protected V putIfAbsentOperation(K key, V value, long _expireAt, long _expireAtIdle, long _maxIdl) {
        synchronized (this) {
            // get takes the same monitor again, which is allowed because Java monitors are
            // reentrant; a null here covers both absent and expired keys.
            V v = get(key);
            if (v == null) {
                this.KEY_EXPIRE.put(key, _expireAt);
                this.KEY_EXPIRE_IDLE.put(key, _expireAtIdle);
                this.MAX_IDLE_TIME.put(key, _maxIdl);
                this.container.put(key, value);
                return null;
            }
            // On a live hit the existing value is kept, its idle deadline is renewed and it is
            // returned; a null return means the new value was inserted.
            updateKeyExpireIdleTime(key);
            return v;
        }
    }

    protected V getOperation(K key) {
        synchronized (this) {
            V v = this.container.get(key);
            if (v == null) {
                return v;
            }
            long current = System.currentTimeMillis();
            // An expired value is reported as null but left in place for the cleanup pass.
            if (keyExpire(key, current)) {
                return null;
            }
            // A hit moves the idle deadline forward, so a key read often enough never reaches idle
            // expiry, though its absolute deadline still applies.
            updateKeyExpireIdleTime(key, current);
            return v;
        }
    }

    private boolean keyExpire(K key) {
        return keyExpire(key, System.currentTimeMillis());
    }

    /**
     * A key is expired if either its absolute deadline or its idle deadline has been reached; both
     * maps are read and logged on each call.
     */
    private boolean keyExpire(K key, long current) {
        boolean expire = false;
        Long expireKey = this.KEY_EXPIRE.get(key);
        FineLoggerFactory.getLogger().debug("key : " + key + " KEY_EXPIRE: " + expireKey);
        if (timeExpire(expireKey, current)) {
            expire = true;
        }
        Long expireIdleKey = this.KEY_EXPIRE_IDLE.get(key);
        FineLoggerFactory.getLogger().debug("key : " + key + " KEY_EXPIRE_IDLE: " + expireIdleKey);
        if (timeExpire(expireIdleKey, current)) {
            expire = true;
        }
        FineLoggerFactory.getLogger().debug("key : " + key + " keyExpire is " + expire + " current is:" + current);
        return expire;
    }

    private boolean timeExpire(Long time, long current) {
        // A missing record and a zero record both mean no deadline.
        if (time != null && current - time > SYSTEM_ACCURACY_COMPATIBILITY
                && !NO_EXPIRE_TIME.equals(time)) {
            return true;
        } else {
            return false;
        }
    }

    private void updateKeyExpireIdleTime(K key) {
        this.updateKeyExpireIdleTime(key, System.currentTimeMillis());
    }

    /**
     * Sets the new idle deadline to current plus span; with a span of 30_000 and access at
     * 100_000, the deadline becomes 130_000.
     */
    private void updateKeyExpireIdleTime(K key, long current) {
        Long maxIdl = this.MAX_IDLE_TIME.get(key);
        if (shouldUpdateKeyExpireIdleTime(key)) {
            this.KEY_EXPIRE_IDLE.put(key, maxIdl + current);
        }
    }

    private boolean shouldUpdateKeyExpireIdleTime(K key) {
        Long maxIdl = this.MAX_IDLE_TIME.get(key);
        // Renewal needs a recorded span that is neither zero nor MAX_EXPIRE_TIME.
        return !(maxIdl == null || MAX_EXPIRE_TIME.equals(maxIdl) || NO_EXPIRE_TIME.equals(maxIdl));
    }

    /**
     * A time unit may be null only when its amount is zero; negative amounts are rejected.
     */
    private void putParameterCheck(K key, V value, long ttl, TimeUnit ttlUnit, long maxIdleTime, TimeUnit maxIdleUnit) {
        checkKey(key);
        checkValue(value);
        if (ttl < 0) {
            throw new IllegalArgumentException("ttl can't be negative");
        }
        if (maxIdleTime < 0) {
            throw new IllegalArgumentException("maxIdleTime can't be negative");
        }
        if (ttl > 0 && ttlUnit == null) {
            throw new NullPointerException("ttlUnit param can't be null");
        }
        if (maxIdleTime > 0 && maxIdleUnit == null) {
            throw new NullPointerException("maxIdleUnit param can't be null");
        }
    }

    protected void cleanExpireItem() {
        synchronized (this) {
            // Walks only keys that have a deadline record; ConcurrentHashMap iterators are weakly
            // consistent, so removing entries during the walk does not throw.
            Iterator<K> it = this.KEY_EXPIRE.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                if (keyExpire((K) key)) {
                    FineLoggerFactory.getLogger().debug(this.name + ":" + "cleanExpireItem" + ":" + key);
                    this.container.remove(key);
                    this.removeKeyExpireSetting((K) key);
                    // The key has already been dropped from KEY_EXPIRE by removeKeyExpireSetting,
                    // so this call finds nothing left to remove.
                    it.remove();
                }
            }
        }
    }

    /**
     * Each iterator() call walks a fresh iterator over the underlying key set.
     */
    final class KeySet extends AbstractSet<K> {

        /**
         * Live key set of the container; this view filters it on each iteration.
         */
        Set<K> keys;

        public KeySet(Set<K> k) {
            this.keys = k;
        }

        @Override
        public Iterator<K> iterator() {
            final Iterator<K> ksiter = keys.iterator();
            return new Iterator<K>() {

                private K current;
                private K next;

                @Override
                public boolean hasNext() {
                    if (this.next != null) {
                        return true;
                    }
                    if (this.next == null) {
                        if (ksiter.hasNext()) {
                            // Advances past keys that containsKey rejects, so the expiry check
                            // runs for every key visited.
                            while (ksiter.hasNext()) {
                                this.next = ksiter.next();
                                if (containsKey(this.next)) {
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }

                @Override
                public synchronized K next() {
                    if (hasNext()) {
                        this.current = this.next;
                        this.next = null;
                        return current;
                    }
                    return null;
                }

                @Override
                public void remove() {
                    // Removes the last returned key from the cache and then from the underlying
                    // iterator.
                    if (this.current != null) {
                        StandaloneCacheMap.this.remove(this.current);
                        ksiter.remove();
                    }
                }
            };
        }

        @Override
        public boolean contains(Object o) {
            return containsKey(o);
        }

        @Override
        public boolean remove(Object o) {
            // Reports false when the key had expired, even though its entry is removed.
            return StandaloneCacheMap.this.remove(o) != null;

        }

        @Override
        public int size() {
            // Uses the raw container size, so expired entries still count.
            return StandaloneCacheMap.this.size();
        }

        @Override
        public void clear() {
            StandaloneCacheMap.this.clear();

        }
    }

    /**
     * Values view that filters entries by whether their key is still live.
     */
    final class Values extends AbstractCollection<V> {

        /**
         * Like KeySet, each iterator() call on the view walks a fresh iterator over the entries.
         */
        Set<java.util.Map.Entry<K, V>> entries;

        public Values(Set<java.util.Map.Entry<K, V>> set) {
            this.entries = set;
        }

        @Override
        public Iterator<V> iterator() {
            final Iterator<java.util.Map.Entry<K, V>> iterator = entries.iterator();
            return new Iterator<V>() {

                private Map.Entry<K, V> current;
                private Map.Entry<K, V> next;

                @Override
                public boolean hasNext() {
                    if (this.next != null) {
                        return true;
                    }
                    if (this.next == null) {
                        if (iterator.hasNext()) {
                            while (iterator.hasNext()) {
                                this.next = iterator.next();
                                // An entry's value is returned only if its key is still live.
                                if (containsKey(this.next.getKey())) {
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }

                @Override
                public synchronized V next() {
                    if (hasNext()) {
                        this.current = this.next;
                        this.next = null;
                        return current.getValue();
                    }
                    return null;
                }

                @Override
                public void remove() {
                    if (this.current != null) {
                        StandaloneCacheMap.this.remove(this.current.getKey());
                        iterator.remove();
                    }
                }
            };
        }

        @Override
        public boolean contains(Object v) {
            // Delegates to containsValue, a full scan that ignores expired keys.
            return containsValue(v);
        }

        @Override
        public int size() {
            return StandaloneCacheMap.this.size();
        }

        @Override
        public void clear() {
            StandaloneCacheMap.this.clear();
        }
    }

    /**
     * Entry view whose iteration yields only entries with live keys.
     */
    final class EntrySet extends AbstractSet<java.util.Map.Entry<K, V>> {

        /**
         * Each iterator() call walks a fresh iterator over the entries.
         */
        private Set<java.util.Map.Entry<K, V>> entries;

        public EntrySet(Set<java.util.Map.Entry<K, V>> set) {
            this.entries = set;
        }


        @Override
        public final Iterator<Map.Entry<K, V>> iterator() {
            final Iterator<java.util.Map.Entry<K, V>> iterator = entries.iterator();
            return new Iterator<Map.Entry<K,V>>() {
                private Map.Entry<K, V> current;
                private Map.Entry<K, V> next;
                @Override
                public boolean hasNext() {
                    if (this.next != null) {
                        return true;
                    }
                    if (this.next == null) {
                        if (iterator.hasNext()) {
                            while (iterator.hasNext()) {
                                this.next = iterator.next();
                                if (containsKey(this.next.getKey()) ) {
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }

                @Override
                public Map.Entry<K,V> next() {
                    if (hasNext()) {
                        this.current = this.next;
                        this.next = null;
                        return current;
                    }
                    return null;
                }

                @Override
                public void remove() {
                    if (this.current != null) {
                        StandaloneCacheMap.this.remove(this.current.getKey());
                        iterator.remove();
                    }
                }
            };
        }

        @Override
        public final boolean contains(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            java.util.Map.Entry<K,V> e = (java.util.Map.Entry<K,V>) o;
            // Uses get, so testing membership also renews the key's idle deadline.
            Object candidate = get(e.getKey());
            return candidate != null && candidate.equals(e.getValue());
        }

        @Override
        public final boolean remove(Object o) {
            if (o instanceof Map.Entry) {
                java.util.Map.Entry<K,V> e = (Map.Entry<K,V>) o;
                // Delegates to the two-argument remove, which succeeds only for a live key mapped
                // to that value.
                return StandaloneCacheMap.this.remove(e.getKey(), e.getValue());
            }
            return false;
        }

        @Override
        public final int size() {
            return StandaloneCacheMap.this.size();
        }


        @Override
        public final void clear() {
            StandaloneCacheMap.this.clear();
        }
    }

    /**
     * Schedules cleanExpireItem at a fixed five-second rate starting at once, and keeps the future
     * so destroy can cancel it.
     */
    private void init() {
        Runnable cleanRunnable = new Runnable() {
            @Override
            public void run() {
                cleanExpireItem();
            }
        };
        this.cleanFuture = this.executorService.scheduleAtFixedRate(cleanRunnable, 0, 5, TimeUnit.SECONDS);
    }

}
