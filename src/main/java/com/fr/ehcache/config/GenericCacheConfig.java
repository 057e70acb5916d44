/*
 * Base cache settings in which each tunable value lives in a Conf holder with a built-in default,
 * and each getter reads the holder's current value. Setters write through the same holders, so a
 * value read later reflects the last set. The class loader is kept in a plain field instead.
 * Listener and bootstrap loader hooks return empty results here; subclasses override them to add
 * behaviour.
 */
package com.fr.ehcache.config;

import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.third.net.sf.ehcache.config.CacheConfiguration;
import com.fr.third.net.sf.ehcache.config.PersistenceConfiguration;

/**
 * 缓存设置项目
 */
public abstract class GenericCacheConfig extends DefaultConfiguration implements FineCacheConfig {
    /**
     * Defaults to false, so the expiry times below apply.
     */
    private Conf<Boolean> eternal = Holders.simple(false);
    /**
     * Defaults to 3600 seconds, one hour of idleness before expiry.
     */
    private Conf<Integer> timeToIdleSecond = Holders.simple(3600);
    /**
     * Defaults to 3600 seconds, so with both defaults an element lasts at most one hour.
     */
    private Conf<Integer> timeToLiveSecond = Holders.simple(3600);
    /**
     * Stored as a policy name string such as "LRU", not as an enum.
     */
    private Conf<String> memoryStoreEvictionPolicy = Holders.simple("LRU");
    /**
     * Defaults to 120 seconds between expiry sweeps.
     */
    private Conf<Long> diskExpiryThreadIntervalSeconds = Holders.simple(120L);
    /**
     * Stores the enum constant's name, so persistence can be set from plain text.
     */
    private Conf<String> persistenceStrategy = Holders.simple(PersistenceConfiguration.Strategy.LOCALTEMPSWAP.name());
    /**
     * Null until setClassLoader is called.
     */
    private ClassLoader classLoader;


    /**
     * 是否永驻内存
     */
    @Override
    public boolean isEternal() {
        return eternal.get();
    }

    public void setEternal(Boolean eternal) {
        this.eternal.set(eternal);
    }


    /**
     * 用于设置每个元素的空闲时间
     */
    @Override
    public int getTimeToIdleSecond() {
        return timeToIdleSecond.get();
    }

    public void setTimeToIdleSecond(int timeToIdleSecond) {
        this.timeToIdleSecond.set(timeToIdleSecond);
    }

    /**
     * 用于设置每个元素的生存时间
     */
    @Override
    public int getTimeToLiveSecond() {
        return timeToLiveSecond.get();
    }

    public void setTimeToLiveSecond(int timeToLiveSecond) {
        this.timeToLiveSecond.set(timeToLiveSecond);
    }

    /**
     * 用于缓存控制的策略。共有三种策略：先进先出（FIFO），最少使用（LFU），最近最少使用（LRU），默认为最近最少使用（LRU）。
     */
    @Override
    public String getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy.get();
    }

    public void setMemoryStoreEvictionPolicy(String memoryStoreEvictionPolicy) {
        this.memoryStoreEvictionPolicy.set(memoryStoreEvictionPolicy);
    }

    /**
     * 定时回收的线程频率
     */
    @Override
    public long getDiskExpiryThreadIntervalSeconds() {
        return diskExpiryThreadIntervalSeconds.get();
    }

    public void setDiskExpiryThreadIntervalSeconds(long diskExpiryThreadIntervalSeconds) {
        this.diskExpiryThreadIntervalSeconds.set(diskExpiryThreadIntervalSeconds);
    }

    @Override
    public PersistenceConfiguration getPersistenceConfiguration() {
        // A fresh object is built on every call, so changing the returned object does not alter
        // this configuration.
        PersistenceConfiguration pc = new PersistenceConfiguration();
        pc.setStrategy(persistenceStrategy.get());
        return pc;
    }

    public void setPersistenceStrategy(String persistenceStrategy) {
        this.persistenceStrategy.set(persistenceStrategy);
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * set listener
     */
    @Override
    public CacheConfiguration.CacheEventListenerFactoryConfiguration[] getCacheEventListenerFactoryConfigurations() {
        // An empty array instead of null lets callers loop over it without a null check.
        return new CacheConfiguration.CacheEventListenerFactoryConfiguration[0];
    }

    /**
     * cache loader
     */
    @Override
    public CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration getBootstrapCacheLoaderFactoryConfiguration() {
        // Null means no bootstrap loader is configured.
        return null;
    }
}
