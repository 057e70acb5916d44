/*
 * Runs collection checks against the client the shared fixture hands out after switching the state
 * service to redis_cluster. The superclass asserts that this client is a
 * StoreClusterCollectionsClient. One test covers a map, a reentrant lock and a semaphore, and
 * another measures how soon a waiter on the second thread gets a lock after it is released. The
 * last runs the recursive lock check shared with the other clients, on its own tree name.
 */
package com.fr.collections;

import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMap;
import com.fr.collections.api.FineSemaphore;
import com.fr.collections.cluster.client.StoreClusterCollectionsClient;
import com.fr.collections.config.redis.RedisCollectionConfig;
import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Collections on a real three-node Redis cluster, as FineCollections hands them out once the state
 * service is switched to redis_cluster.
 */
public class RedisClusterCollectionsTest extends CollectionsOnStateService {

    public RedisClusterCollectionsTest() {
        super("redis_cluster", StoreClusterCollectionsClient.class);
    }

    @Test
    public void mapLockAndSemaphoreWorkOnTheCluster() throws Exception {
        FineMap<String, Integer> map = client.getMap("cl-map");
        map.put("a", 1);
        // A second getMap with the same name reads the value, so both handles reach the same
        // stored map.
        assertEquals(Integer.valueOf(1), client.<String, Integer>getMap("cl-map").get("a"));

        final FineLock lock = client.getLock("cl-lock");
        lock.lock();
        // Same thread locks twice, giving hold count 2; the other thread's tryLock fails until
        // both unlocks are done.
        lock.lock();
        assertEquals(2, lock.getHoldCount());
        assertFalse(other.tryLock(lock));
        lock.unlock();
        lock.unlock();
        assertFalse(lock.isLocked());
        assertTrue(other.tryLock(lock));

        FineSemaphore semaphore = client.getSemaphore("cl-semaphore");
        // The semaphore is set to 1 permit; the first tryAcquire leaves 0, so the second fails,
        // and release brings it back to 1.
        assertTrue(semaphore.trySetPermits(1));
        assertTrue(semaphore.tryAcquire());
        assertFalse(semaphore.tryAcquire());
        semaphore.release();
        assertEquals(1, semaphore.availablePermits());
    }

    @Test
    public void waiterGetsTheClusterLockSoonAfterItIsReleased() throws Exception {
        final FineLock lock = client.getLock("cl-lock-wait");
        // Waits for the subscription to the lock channel, named from the configured key prefix,
        // before the lock is taken, so the release below is not sent before anyone listens.
        env.awaitSubscribed(((RedisCollectionConfig) client.getConfig()).getKeyPrefix() + "_redis_lock_channel");
        lock.lock();
        Future<Long> waited = other.submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long start = System.currentTimeMillis();
                // -1 marks a waiter that gave up after 5 seconds, which the took >= 0 check then
                // fails.
                if (!lock.tryLock(5, TimeUnit.SECONDS)) {
                    return -1L;
                }
                lock.unlock();
                return System.currentTimeMillis() - start;
            }
        });
        // Gives the other thread time to start waiting before the lock is freed.
        Thread.sleep(300);
        lock.unlock();
        long took = waited.get(10, TimeUnit.SECONDS);
        // took counts from the waiter's start, so it includes most of the 300 ms sleep; for
        // example a waiter woken 50 ms after release reports about 350, well under 2000.
        assertTrue("waited " + took + " ms", took >= 0 && took < 2000);
    }

    @Test
    public void recursiveWriteLockCoversDescendantsButNotSiblings() throws Exception {
        RecursiveLockChecks.writeLockCoversDescendantsButNotSiblings(client, "cl-tree", other);
    }
}
