/*
 * Hands out maps, lists, sets, queues, counters, locks, semaphores and limiters looked up by name.
 * FineCollections calls destroy on a client it replaces and envChange on the new one, passing its
 * config.
 */
package com.fr.collections.api;

import com.fr.collections.config.CollectionsConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

public interface FineCollectionClient {

    FineAtomicInteger getAtomicInteger(String name);

    FineAtomicLong getAtomicLong(String name);

    <K, V> FineMap<K, V> getMap(String name);

    <K, V> FineCacheMap<K, V> getCacheMap(String name);

    <V> FineList<V> getList(String name);

    <V> FineSet<V> getSet(String name);

    <V> FineQueue<V> getQueue(String name);

    FineRateLimiter getRateLimiter(String name);

    FineTokenLimiter getTokenLimiter(String name);

    /**
     * Unlike the one-argument form, this takes a config supplying the stopwatch and ticket issuer
     * for the limiter.
     */
    FineTokenLimiter getTokenLimiter(String name, FineTokenLimiterConfig tokenLimiterConfig);

    FineLock getLock(String name);

    FineReadWriteLock getReadWriteLock(String name);

    FineMultiLock getMultiLock(String name, List<FineLock> locks);

    /**
     * Takes any number of names, including none, in one call.
     */
    FineRecursiveReadWriteLock getRecursiveReadWriteLock(String... names);

    FineSemaphore getSemaphore(String name);

    FinePermitExpirableSemaphore getPermitExpirableSemaphore(String name);

    <V> FineBoundedBlockingQueue<V> getBoundedBlockingQueue(String name, int boundNum);


    <V> FineExpirableItem<V> getExpirableItem(String name);

    /**
     * Receives the config when FineCollections installs this client.
     */
    void envChange(CollectionsConfig collectionsConfig);

    boolean accept(CollectionsConfig collectionsConfig);

    CollectionsConfig getConfig();

    void destroy();

    /**
     * Returns a client rather than void, taking a wait time and its unit.
     */
    FineCollectionClient autoLeaseTime(long waitTime, TimeUnit timeUnit);
}
