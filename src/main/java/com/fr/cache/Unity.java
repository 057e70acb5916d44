/*
 * One cache entry: an immutable key and value, the time it was created, and access statistics that
 * drive idle expiry and least-frequently-used eviction.
 */
package com.fr.cache;

import java.io.Serializable;

/**
 * 缓存中的一个元素：键、值和访问统计
 */
public class Unity implements Serializable {

    private static final long serialVersionUID = 7832456720941298341L;

    private final Object key;

    private final Object value;

    private final long creationTime;

    /**
     * Volatile so that threads reading the access time, as the eviction scans do, see the latest
     * write.
     */
    private volatile long lastAccessTime;

    private volatile long hitCount;

    public Unity(Object key, Object value) {
        this.key = key;
        this.value = value;
        this.creationTime = System.currentTimeMillis();
        // Starts at creation, so an element never read has been idle since it was put.
        this.lastAccessTime = creationTime;
    }

    public Object getObjectKey() {
        return key;
    }

    public Object getObjectValue() {
        return value;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public long getHitCount() {
        return hitCount;
    }

    /**
     * 记录一次访问
     */
    public void updateAccessStatistics() {
        // Both fields change on every recorded access, which refreshes the idle clock and raises
        // the hit count.
        lastAccessTime = System.currentTimeMillis();
        hitCount++;
    }

    /**
     * @param timeToLiveSeconds 存活秒数，0 为不限
     * @param timeToIdleSeconds 空闲秒数，0 为不限
     * @return 是否已过期
     */
    public boolean isExpired(long timeToLiveSeconds, long timeToIdleSeconds) {
        long now = System.currentTimeMillis();
        // Seconds are turned into milliseconds. With a time-to-live of 60, the element is expired
        // once more than 60000 ms have passed since creation. A value of 0 or less turns the check
        // off.
        if (timeToLiveSeconds > 0 && now - creationTime > timeToLiveSeconds * 1000L) {
            return true;
        }
        // Idle time is measured from the last recorded access in the same way.
        return timeToIdleSeconds > 0 && now - lastAccessTime > timeToIdleSeconds * 1000L;
    }

    @Override
    public String toString() {
        return "[key = " + key + ", value=" + value + ", hitCount=" + hitCount + "]";
    }
}
