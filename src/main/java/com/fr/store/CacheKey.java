package com.fr.store;

/**
 * 过期信息
 * Expiry of one stored key: it expires when it has not been read or written for the given number
 * of milliseconds. A lifetime of 0 or less never expires.
 */
public class CacheKey {

    private final long expire;

    /**
     * Volatile so that an update() from one thread is seen by isExpire() in another without
     * locking.
     */
    private volatile long lastAccess;

    /**
     * @param expire     存活时间，毫秒
     * @param lastAccess 最近访问时间，毫秒
     */
    public CacheKey(long expire, long lastAccess) {
        this.expire = expire;
        this.lastAccess = lastAccess;
    }

    /**
     * @return 是否已过期
     */
    public boolean isExpire() {
        // Strictly greater: with expire 1000 and last access at 5000, the key is still live at
        // 6000 and expired from 6001 on.
        return expire > 0 && System.currentTimeMillis() - lastAccess > expire;
    }

    /**
     * 访问一次，重新计时
     */
    public void update() {
        this.lastAccess = System.currentTimeMillis();
    }
}
