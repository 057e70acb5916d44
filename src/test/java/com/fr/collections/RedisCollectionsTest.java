/*
 * Tests the Redis-backed collections that FineCollections hands out once the state service runs on
 * redis; the base class gets the name redis and StoreCollectionsClient, and provides client, env
 * and other, through which the tests act from a second thread. Maps, lists, sets, queues,
 * counters, locks, semaphores, cache maps and expirable items are checked for content and timing
 * rules: reentrancy, leases and their renewal, waking waiters, bounded capacity and time to live.
 * Timed tests sleep somewhat past each lease or idle time, so an expiry has surely happened before
 * it is checked.
 */
package com.fr.collections;

import com.fr.collections.api.FineAtomicLong;
import com.fr.collections.api.FineBoundedBlockingQueue;
import com.fr.collections.api.FineCacheMap;
import com.fr.collections.api.FineExpirableItem;
import com.fr.collections.api.FineList;
import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMap;
import com.fr.collections.api.FineMultiLock;
import com.fr.collections.api.FinePermitExpirableSemaphore;
import com.fr.collections.api.FineQueue;
import com.fr.collections.api.FineReadWriteLock;
import com.fr.collections.api.FineSemaphore;
import com.fr.collections.api.FineSet;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.redis.RedisQueueSemaphore;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.health.assist.MessageCallLimiterUtils;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;
import com.fr.store.StateHubManager;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Redis collections as the program gets them: the state service is switched to a real
 * redis-server, and FineCollections hands out the Redis-backed client.
 */
public class RedisCollectionsTest extends CollectionsOnStateService {

    public RedisCollectionsTest() {
        super("redis", StoreCollectionsClient.class);
    }

    @Test
    public void collectionsKeepTheirContentInRedis() throws Exception {
        FineMap<String, Integer> map = client.getMap("col-map");
        map.put("a", 1);
        map.put("b", 2);
        // A fresh getMap with the same name sees the value, so the content lives under the name in
        // redis, not in the map object.
        assertEquals(Integer.valueOf(1), client.<String, Integer>getMap("col-map").get("a"));
        assertEquals(2, map.size());
        assertEquals(Integer.valueOf(2), map.remove("b"));
        assertFalse(map.containsKey("b"));

        FineList<String> list = client.getList("col-list");
        list.add("x");
        list.add("y");
        // subList(0, 2) on a new handle shows the list keeps insertion order.
        assertEquals(Arrays.asList("x", "y"), client.<String>getList("col-list").subList(0, 2));

        FineSet<String> set = client.getSet("col-set");
        set.add("s");
        // Adding the same element twice leaves one member.
        set.add("s");
        assertEquals(1, set.size());

        FineQueue<String> queue = client.getQueue("col-queue");
        queue.offer("first");
        queue.offer("second");
        // offer appends at the tail and poll takes the head, so the first offered comes out first.
        assertEquals("first", queue.poll());
        assertEquals("second", queue.peek());

        FineAtomicLong counter = client.getAtomicLong("col-counter");
        // An unset counter increments to 1, so it starts at 0; compareAndSet from 1 to 5 then
        // succeeds because the value is 1.
        assertEquals(1L, counter.incrementAndGet());
        assertTrue(counter.compareAndSet(1L, 5L));
        assertEquals(5L, client.getAtomicLong("col-counter").get());

        FineLock lock = client.getLock("col-lock");
        lock.lock();
        assertTrue(lock.isLocked());
        lock.unlock();
        assertFalse(lock.isLocked());

        FineSemaphore semaphore = client.getSemaphore("col-semaphore");
        // trySetPermits succeeds on a new name; with one permit the second tryAcquire fails until
        // release gives it back.
        assertTrue(semaphore.trySetPermits(1));
        assertTrue(semaphore.tryAcquire());
        assertFalse(semaphore.tryAcquire());
        semaphore.release();
        assertEquals(1, semaphore.availablePermits());
    }

    @Test
    public void listIteratorRemovesTheElementPreviousReturned() throws Exception {
        FineList<String> list = client.getList("col-list-prev");
        list.addAll(Arrays.asList("a", "b", "c"));
        java.util.ListIterator<String> iterator = list.listIterator();
        iterator.next();
        iterator.next();
        // After next returns a then b, previous returns b again, and remove must drop b, the
        // element last returned, leaving a and c.
        assertEquals("b", iterator.previous());
        iterator.remove();
        assertEquals(Arrays.asList("a", "c"), new java.util.ArrayList<String>(list));
    }

    @Test
    public void switchingAwayFromRedisAfterLocksWereUsedLeavesStandaloneInPlace() throws Exception {
        // A value is written under redis before the switch; afterwards the standalone state
        // service does not hold it.
        StateHubManager.applyForService("col-switch-away").put("k", "v");
        // A lock is taken and released before switching, and the switch must still end with the
        // standalone client in place.
        FineLock lock = client.getLock("col-switch-lock");
        lock.lock();
        lock.unlock();
        env.switchTo("standalone");
        assertTrue(FineCollections.getInstance().getClient() instanceof StandaloneCollectionsClient);
        assertNull(StateHubManager.applyForService("col-switch-away").get("k"));
    }

    @Test
    public void mapAndSetIterateOverEveryPageAndRemoveThroughTheIterator() throws Exception {
        FineMap<String, Integer> map = client.getMap("col-iter-map");
        FineSet<Integer> set = client.getSet("col-iter-set");
        java.util.Map<String, Integer> expected = new java.util.HashMap<String, Integer>();
        // 300 entries in the map and 300 members in the set, each of which the iterations below
        // must see.
        for (int i = 0; i < 300; i++) {
            map.put("k" + i, i);
            set.add(i);
            expected.put("k" + i, i);
        }
        java.util.Map<String, Integer> seen = new java.util.HashMap<String, Integer>();
        for (java.util.Map.Entry<String, Integer> entry : map.entrySet()) {
            seen.put(entry.getKey(), entry.getValue());
        }
        assertEquals(expected, seen);
        assertEquals(expected.keySet(), new HashSet<String>(map.keySet()));
        assertEquals(new HashSet<Integer>(expected.values()), new HashSet<Integer>(map.values()));

        java.util.Iterator<String> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            // Among k0 to k299 one key in every ten ends in 7, 30 keys in all, so 270 remain.
            if (keys.next().endsWith("7")) {
                keys.remove();
            }
        }
        assertEquals(270, map.size());
        assertFalse(map.containsKey("k17"));

        java.util.Set<Integer> members = new HashSet<Integer>();
        java.util.Iterator<Integer> values = set.iterator();
        while (values.hasNext()) {
            Integer value = values.next();
            members.add(value);
            // Even values from 0 to 298 are 150 of the 300; members still gathers all 300, so
            // removing through the iterator skips nothing.
            if (value % 2 == 0) {
                values.remove();
            }
        }
        assertEquals(300, members.size());
        assertEquals(150, set.size());
        assertFalse(set.contains(4));
    }

    @Test
    public void lockExcludesOtherThreadsAndReenters() throws Exception {
        final FineLock lock = client.getLock("rule-lock");
        lock.lock();
        lock.lock();
        // Two lock calls on one thread give a hold count of 2; one unlock keeps the lock held, and
        // only the second frees it for another thread.
        assertEquals(2, lock.getHoldCount());
        assertFalse(other.tryLock(lock));
        lock.unlock();
        assertTrue(lock.isHeldByCurrentThread());
        lock.unlock();
        assertFalse(lock.isLocked());
        assertTrue(other.tryLock(lock));
    }

    @Test
    public void unlockByThreadNotHoldingTheLockLeavesTheOwnersLeaseRenewed() throws Exception {
        final FineLock lock = client.getLock("rule-lock-owner");
        // The watchdog timeout is saved to be restored in finally, since autoLeaseTime changes it
        // for the whole client.
        long lease = ((RedisCollectionConfig) client.getConfig()).getLockWatchdogTimeout();
        // With a 2000 ms lease, the 2600 ms sleep below outlasts one lease, so the owner still
        // holds the lock only if renewal kept going after another thread tried to unlock it.
        client.autoLeaseTime(2000, TimeUnit.MILLISECONDS);
        try {
            lock.lock();
            // The other thread does not hold the lock; whether its unlock throws or not, the owner
            // must keep the lock.
            other.submit(new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        lock.unlock();
                    } catch (IllegalMonitorStateException expected) {
                        // refused
                    }
                    return null;
                }
            }).get();
            Thread.sleep(2600);
            assertTrue(lock.isHeldByCurrentThread());
            lock.unlock();
            assertFalse(lock.isLocked());
        } finally {
            client.autoLeaseTime(lease, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void waiterGetsTheLockSoonAfterItIsReleased() throws Exception {
        final FineLock lock = client.getLock("rule-lock-wait");
        // Waits until the lock channel is subscribed, so the release below cannot go by before the
        // waiter listens.
        env.awaitSubscribed(((RedisCollectionConfig) client.getConfig()).getKeyPrefix() + "_redis_lock_channel");
        lock.lock();
        Future<Long> waited = other.submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long start = System.currentTimeMillis();
                if (!lock.tryLock(5, TimeUnit.SECONDS)) {
                    return -1L;
                }
                lock.unlock();
                return System.currentTimeMillis() - start;
            }
        });
        // The waiter may try for up to 5 s while the main thread releases after about 300 ms; a
        // wait under 2000 ms shows the waiter woke soon after the release, and -1 would mean it
        // timed out.
        Thread.sleep(300);
        lock.unlock();
        long took = waited.get(10, TimeUnit.SECONDS);
        assertTrue("waited " + took + " ms", took >= 0 && took < 2000);
    }

    @Test
    public void lockWithLeaseExpiresForOthers() throws Exception {
        final FineLock lock = client.getLock("rule-lock-lease");
        // A 300 ms lease and a 500 ms sleep: the lock frees itself without unlock.
        lock.lock(300, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        assertFalse(lock.isLocked());
        assertTrue(other.tryLock(lock));
    }

    @Test
    public void recursiveWriteLockWithLeaseExpiresForOthers() throws Exception {
        FineLock write = (FineLock) client.getRecursiveReadWriteLock("rule-tree-lease", "a").writeLock();
        // No wait and a 3000 ms lease; after 3600 ms the lease has run out, so another thread
        // takes the write lock on the same name and path.
        assertTrue(write.tryLock(0, 3000, TimeUnit.MILLISECONDS));
        Thread.sleep(3600);
        assertTrue(other.tryLock(client.getRecursiveReadWriteLock("rule-tree-lease", "a").writeLock()));
    }

    @Test
    public void semaphoreCountsPermitsAcrossThreads() throws Exception {
        final FineSemaphore semaphore = client.getSemaphore("rule-semaphore");
        // Permits are set only once per name: the second call with 5 fails and the count stays 2.
        assertTrue(semaphore.trySetPermits(2));
        assertFalse(semaphore.trySetPermits(5));
        // Both permits are taken, so the waiter must still be blocked after 200 ms; one release
        // lets it through and leaves 0.
        assertTrue(semaphore.tryAcquire(2));
        Future<Boolean> waiter = other.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return semaphore.tryAcquire(3, TimeUnit.SECONDS);
            }
        });
        Thread.sleep(200);
        assertFalse(waiter.isDone());
        semaphore.release();
        assertTrue(waiter.get(5, TimeUnit.SECONDS));
        assertEquals(0, semaphore.availablePermits());
        // release(2) returns both permits, bringing the count back to 2.
        semaphore.release(2);
        assertEquals(2, semaphore.availablePermits());
    }

    @Test
    public void expirablePermitReturnsWhenItsLeaseEnds() throws Exception {
        FinePermitExpirableSemaphore semaphore = client.getPermitExpirableSemaphore("rule-permit");
        assertTrue(semaphore.trySetPermits(1));
        // No wait and a 300 ms lease; this returns a permit id, and with the single permit out a
        // plain tryAcquire returns null.
        String id = semaphore.tryAcquire(0, 300, TimeUnit.MILLISECONDS);
        assertNotNull(id);
        assertNull(semaphore.tryAcquire());
        Thread.sleep(500);
        // After 500 ms the first lease has ended and its permit is free again.
        String again = semaphore.tryAcquire();
        assertNotNull(again);
        // The expired id releases nothing, while the live one does, leaving 1 permit.
        assertFalse(semaphore.tryRelease(id));
        assertTrue(semaphore.tryRelease(again));
        assertEquals(1, semaphore.availablePermits());
    }

    @Test
    public void cacheMapKeepsAnEntryWhileItIsReadWithinItsMaxIdleTime() throws Exception {
        FineCacheMap<String, String> cache = client.getCacheMap("rule-cache-idle");
        // No time to live and 400 ms max idle: the entry lasts as long as it is read within every
        // 400 ms.
        cache.put("k", "v", 0, TimeUnit.MILLISECONDS, 400, TimeUnit.MILLISECONDS);
        // putIfAbsent on a live key returns the stored value and leaves it unchanged.
        assertEquals("v", cache.putIfAbsent("k", "other", 0, TimeUnit.MILLISECONDS, 400, TimeUnit.MILLISECONDS));
        // Four reads 200 ms apart span 800 ms, twice the idle time, and each read keeps the entry
        // alive.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(200);
            assertEquals("v", cache.get("k"));
        }
        // Right after a read at most the 400 ms idle time remains.
        long left = cache.remainTimeToLive("k");
        assertTrue("left " + left, left > 0 && left <= 400);
        // 550 ms without reads is past the 400 ms idle time, so the entry is gone and the map is
        // empty.
        Thread.sleep(550);
        assertFalse(cache.containsKey("k"));
        assertEquals(0, cache.size());
        // With the key expired, putIfAbsent finds nothing, returns null and stores the new value.
        assertEquals(null, cache.putIfAbsent("k", "again", 1, TimeUnit.MINUTES));
        assertEquals("again", cache.get("k"));
    }

    @Test
    public void cacheMapAndExpirableItemDropEntriesAfterTheirTimeToLive() throws Exception {
        FineCacheMap<String, String> cache = client.getCacheMap("rule-cache");
        // short lives 300 ms while long has no expiry; after 500 ms only long is left, in get and
        // keySet alike.
        cache.put("short", "v", 300, TimeUnit.MILLISECONDS);
        cache.put("long", "w");
        assertEquals("v", cache.get("short"));
        FineExpirableItem<String> item = client.getExpirableItem("rule-item");
        // The item entry also lives 300 ms and is gone after the same 500 ms sleep.
        item.set("k", "v", 300, TimeUnit.MILLISECONDS);
        assertTrue(item.contain("k"));
        Thread.sleep(500);
        assertNull(cache.get("short"));
        assertEquals("w", cache.get("long"));
        assertEquals(new HashSet<String>(Arrays.asList("long")), cache.keySet());
        assertFalse(item.contain("k"));
    }

    @Test
    public void multiLockTakesAllOrNone() throws Exception {
        final FineLock first = client.getLock("rule-multi-1");
        final FineLock second = client.getLock("rule-multi-2");
        FineMultiLock both = client.getMultiLock("rule-multi", Arrays.asList(first, second));
        // Locking the multi lock takes both locks for this thread, so the other thread cannot take
        // second.
        both.lock();
        assertTrue(first.isHeldByCurrentThread());
        assertTrue(second.isHeldByCurrentThread());
        assertFalse(other.tryLock(second));
        both.unlock();
        assertFalse(first.isLocked());
        assertFalse(second.isLocked());

        // The other thread now holds second, so tryLock on the multi lock must fail and must not
        // leave first taken: all or none.
        Future<?> holder = other.submit(new Callable<Object>() {
            @Override
            public Object call() {
                second.lock();
                return null;
            }
        });
        holder.get();
        assertFalse(both.tryLock());
        assertFalse(first.isLocked());
        // second is unlocked through other, which locked it; then the multi lock can take both.
        other.submit(new Callable<Object>() {
            @Override
            public Object call() {
                second.unlock();
                return null;
            }
        }).get();
        assertTrue(both.tryLock());
        both.unlock();
    }

    @Test
    public void conditionWaiterWakesOnSignalAndHoldsTheLockAgain() throws Exception {
        final FineLock lock = client.getLock("rule-condition");
        final java.util.concurrent.locks.Condition ready = lock.newCondition();
        final java.util.concurrent.CountDownLatch waiting = new java.util.concurrent.CountDownLatch(1);
        Future<Boolean> waiter = other.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                lock.lock();
                try {
                    waiting.countDown();
                    boolean signalled = ready.await(5, TimeUnit.SECONDS);
                    // A true await means the signal came in time, and the waiter must hold the
                    // lock again after waking.
                    return signalled && lock.isHeldByCurrentThread();
                } finally {
                    lock.unlock();
                }
            }
        });
        assertTrue(waiting.await(5, TimeUnit.SECONDS));
        // a signal given before the waiter has begun to await is lost, as with any condition:
        // signal until the waiter has woken
        long end = System.currentTimeMillis() + 4000;
        // Signals under the lock every 200 ms for up to 4 s, stopping once the waiter's future is
        // done.
        while (!waiter.isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            lock.lock();
            try {
                ready.signal();
            } finally {
                lock.unlock();
            }
        }
        assertTrue(waiter.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void boundedQueueRefusesBeyondCapacityAndBlockedPutResumesAfterTake() throws Exception {
        final FineBoundedBlockingQueue<String> queue = client.getBoundedBlockingQueue("rule-bbq", 2);
        assertTrue(queue.offer("a"));
        assertTrue(queue.offer("b"));
        // With two items in a queue of capacity 2, a third offer is refused at once and no
        // capacity remains.
        assertFalse(queue.offer("c"));
        assertEquals(0, queue.remainingCapacity());
        assertEquals(2, queue.size());
        Future<Boolean> putter = other.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A timed offer waits up to 5 s for room; after 200 ms it must still be waiting,
                // and take frees a slot for it.
                return queue.offer("c", 5, TimeUnit.SECONDS);
            }
        });
        Thread.sleep(200);
        assertFalse(putter.isDone());
        assertEquals("a", queue.take());
        assertTrue(putter.get(5, TimeUnit.SECONDS));
        assertEquals("b", queue.poll());
        assertEquals("c", queue.poll());
        assertNull(queue.poll());
        // After three polls empty the queue, the full capacity of 2 is back.
        assertEquals(2, queue.remainingCapacity());
    }

    @Test
    public void boundedQueueRetainAllGivesBackTheCapacityOfWhatItRemoves() throws Exception {
        FineBoundedBlockingQueue<String> queue = client.getBoundedBlockingQueue("rule-bbq-retain", 2);
        assertTrue(queue.offer("a"));
        assertTrue(queue.offer("b"));
        // Keeping only b removes a and gives back one slot; keeping nothing removes b as well,
        // back to the full capacity of 2.
        assertTrue(queue.retainAll(Arrays.asList("b")));
        assertEquals(1, queue.remainingCapacity());
        assertTrue(queue.retainAll(Arrays.asList()));
        assertEquals(2, queue.remainingCapacity());
        assertTrue(queue.offer("c"));
        assertEquals("c", queue.poll());
    }

    @Test
    public void queueSemaphoreAcquiresThePermitsSetOnIt() throws Exception {
        StoreCollectionsClient store = (StoreCollectionsClient) client;
        // Made directly with the store's redis client for the name instead of through the client.
        RedisQueueSemaphore permits = new RedisQueueSemaphore("rule-qs", store, store.getRedisClient("rule-qs"));
        permits.setQueueName("rule-qs-items");
        permits.setValue("v");
        assertTrue(permits.trySetPermits(1));
        assertTrue(permits.tryAcquire());
        assertEquals(0, permits.availablePermits());
    }

    @Test
    public void readLocksShareAndWriteLockExcludes() throws Exception {
        FineReadWriteLock rw = client.getReadWriteLock("rule-rw");
        FineLock read = rw.readLock();
        read.lock();
        // A second reader gets in while a read lock is held, but a writer does not.
        assertTrue(other.tryLock(rw.readLock()));
        assertFalse(other.tryLock(rw.writeLock()));
        read.unlock();
        FineLock write = rw.writeLock();
        write.lock();
        // The write lock is reentrant on its holding thread, so it must be unlocked twice before
        // another thread can take it.
        assertTrue(write.tryLock());
        assertFalse(other.tryLock(rw.readLock()));
        write.unlock();
        write.unlock();
        assertTrue(other.tryLock(rw.writeLock()));
    }

    @Test
    public void recursiveWriteLockCoversDescendantsButNotSiblings() throws Exception {
        // Uses the recursive lock checks shared with other tests.
        RecursiveLockChecks.writeLockCoversDescendantsButNotSiblings(client, "rule-tree", other);
    }

    @Test
    public void callFrequencyIsLimitedPerIntervalAcrossTheCluster() throws Exception {
        // The first call in a 300 ms window passes and the next is refused; after 400 ms a new
        // window lets one through, and resetFreqCheck clears the window so the next call passes at
        // once.
        assertTrue(MessageCallLimiterUtils.callFreqCheck("rule-freq", TimeUnit.MILLISECONDS, 300));
        assertFalse(MessageCallLimiterUtils.callFreqCheck("rule-freq", TimeUnit.MILLISECONDS, 300));
        Thread.sleep(400);
        assertTrue(MessageCallLimiterUtils.callFreqCheck("rule-freq", TimeUnit.MILLISECONDS, 300));
        assertFalse(MessageCallLimiterUtils.callFreqCheck("rule-freq", TimeUnit.MILLISECONDS, 300));
        MessageCallLimiterUtils.resetFreqCheck("rule-freq", TimeUnit.MILLISECONDS, 300);
        assertTrue(MessageCallLimiterUtils.callFreqCheck("rule-freq", TimeUnit.MILLISECONDS, 300));
    }

    @Test
    public void expirableItemIsKeptAliveByProlong() throws Exception {
        FineExpirableItem<String> item = client.getExpirableItem("rule-alive");
        // n1 and n2 expire after 400 ms and n3 never does; at 250 ms n1 gets another 400 ms, so at
        // 550 ms n2 is gone while n1 and n3 remain.
        item.set("n1", "node1", 400, TimeUnit.MILLISECONDS);
        item.set("n2", "node2", 400, TimeUnit.MILLISECONDS);
        item.set("n3", "node3");
        Thread.sleep(250);
        item.prolong("n1", 400, TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        assertEquals(new HashSet<String>(Arrays.asList("node1", "node3")), new HashSet<String>(item.getAllItemValues()));
        assertEquals(2, item.getAllItemKeys().size());
        assertEquals("node1", item.get("n1"));
        item.del("n3");
        assertFalse(item.contain("n3"));
    }

    @Test
    public void expirableItemProlongedByThirtyDaysStays() throws Exception {
        FineExpirableItem<String> item = client.getExpirableItem("rule-prolong");
        item.set("n1", "node1", 1, TimeUnit.MINUTES);
        // A 30-day time to live is accepted and the item is still there right after.
        item.prolong("n1", 30, TimeUnit.DAYS);
        assertTrue(item.contain("n1"));
    }
}
