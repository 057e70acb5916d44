/*
 * Declares the settings a single cache is built from: its name, expiry rules, eviction policy,
 * disk expiry interval, class loader, persistence, event listeners and bootstrap loader.
 * Implementations supply each value on demand, and the shared constant gives a ready-made
 * replication property string.
 */
package com.fr.ehcache.config;

import com.fr.third.net.sf.ehcache.config.CacheConfiguration;
import com.fr.third.net.sf.ehcache.config.PersistenceConfiguration;

/**
 * 用于获取CacheConfiguration
 */
public interface FineCacheConfig {
    /**
     * Comma-separated key=value pairs: replication is synchronous, and puts, updates (sent as
     * copies) and removals are all replicated.
     */
    String DEFAULT_CACHE_EVENT_CLUSTER_PEER_LISTENER_PROPERTIES = "replicateAsynchronously=false, " +
            "replicatePuts=true, " +
            "replicateUpdates=true, " +
            "replicateUpdatesViaCopy=true, " +
            "replicateRemovals=true";


    public String getName();

    /**
     * 缓存是否永久驻留，如果是true，那么在缓存中的元素不会过期。
     */
    public boolean isEternal();

    /**
     * 缓存中的元素允许闲置的最大时间。单位:秒。
     * <p>
     * 只有缓存中的元素不是永久驻留（{@link #isEternal()}==false）的情况下才需要设置这个值。
     *
     * @see #isEternal()
     */
    public int getTimeToIdleSecond();

    /**
     * 缓存中的元素允许存活的最大时间。单位:秒。
     * <p>
     * 只有缓存中的元素不是永久驻留（{@link #isEternal()}==false）的情况下才需要设置这个值。
     */
    public int getTimeToLiveSecond();

    /**
     * 缓存在内存中元素到达最大容量时淘汰策略， 有三种选择：
     * LRU - 最少最近使用。近期最少使用的元素将被首先移掉。
     * LFU - 较少使用。访问次数最少的元素先被移除。
     * FIFO - 先进先出。最老的元素先移除。
     */
    public String getMemoryStoreEvictionPolicy();

    /**
     * 定时清除过期缓存的周期。
     */
    public long getDiskExpiryThreadIntervalSeconds();

    /**
     * May be null when an implementation has no specific loader to supply.
     */
    ClassLoader getClassLoader();

    PersistenceConfiguration getPersistenceConfiguration();

    /**
     * An empty array rather than null means no listeners.
     */
    CacheConfiguration.CacheEventListenerFactoryConfiguration[] getCacheEventListenerFactoryConfigurations();

    CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration getBootstrapCacheLoaderFactoryConfiguration();

}
