/*
 * Runs the standalone client through the shared test base. The constructor hands the base a mode
 * name and a client class. Each test then fetches maps, sets, queues, counters, locks, semaphores,
 * cache maps and limiters by name through the inherited `client`. Cross-thread rules are checked
 * through the inherited `other` helper, which tries locks or runs submitted Callables on a second
 * thread, so ownership, exclusion and blocking are seen from outside the holder. Instances are
 * shared by name, so every test uses its own "sa-" name to keep its state apart.
 */
package com.fr.collections;

import com.fr.collections.api.FineAtomicLong;
import com.fr.collections.api.FineCacheMap;
import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineMap;
import com.fr.collections.api.FinePermitExpirableSemaphore;
import com.fr.collections.api.FineQueue;
import com.fr.collections.api.FineReadWriteLock;
import com.fr.collections.api.FineSemaphore;
import com.fr.collections.api.FineSet;
import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.common.LockMode;
import com.fr.collections.common.LockPath;
import com.fr.collections.common.RecursiveReentrantLock;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;
import com.fr.health.assist.MessageCallLimiterUtils;
import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Standalone (in-memory) collections and locks, as FineCollections hands them out when the state
 * service is standalone.
 */
public class StandaloneCollectionsTest extends CollectionsOnStateService {

    public StandaloneCollectionsTest() {
        // The base class receives the mode name and the client class; the `client` and `other`
        // members used by every test are not declared here and come from it.
        super("standalone", StandaloneCollectionsClient.class);
    }

    @Test
    public void collectionsAreSharedByName() throws Exception {
        // A second lookup under the same name must see this put, which shows that lookups by name
        // return shared state rather than fresh empty collections.
        FineMap<String, Integer> map = client.getMap("sa-map");
        map.put("a", 1);
        assertEquals(Integer.valueOf(1), client.<String, Integer>getMap("sa-map").get("a"));

        FineSet<String> set = client.getSet("sa-set");
        set.add("x");
        // Adding the same element twice leaves one member, so the size read through a fresh lookup
        // is 1.
        set.add("x");
        assertEquals(1, client.<String>getSet("sa-set").size());

        FineQueue<String> queue = client.getQueue("sa-queue");
        queue.offer("first");
        // Two offers followed by one poll return the first element, which shows the queue is FIFO.
        queue.offer("second");
        assertEquals("first", client.<String>getQueue("sa-queue").poll());

        FineAtomicLong counter = client.getAtomicLong("sa-counter");
        // The counter starts at 0: this increment gives 1, and the increment through a new lookup
        // gives 2.
        counter.incrementAndGet();
        assertEquals(2L, client.getAtomicLong("sa-counter").incrementAndGet());

        // assertSame checks that both lookups return the very same lock object, not merely an
        // equal one.
        assertSame(client.getLock("sa-lock"), client.getLock("sa-lock"));
        FineLock lock = client.getLock("sa-lock");
        lock.lock();
        assertTrue(lock.isLocked());
        lock.unlock();
        assertFalse(lock.isLocked());
    }

    @Test
    public void lockExcludesOtherThreadsAndReenters() throws Exception {
        final FineLock lock = client.getLock("sa-rule-lock");
        lock.lock();
        // The holding thread may take the lock again, and each take counts, so the hold count is
        // 2.
        assertTrue(lock.tryLock());
        assertEquals(2, lock.getHoldCount());
        // `other` tries the lock from its own thread; the attempt must fail while this thread
        // still holds it.
        assertFalse(other.tryLock(lock));
        lock.unlock();
        // Only this second unlock brings the hold count to 0; after just one unlock, the try from
        // the other thread would still fail.
        lock.unlock();
        assertTrue(other.tryLock(lock));
    }

    @Test
    public void readLocksShareAndWriteLockExcludes() throws Exception {
        FineReadWriteLock rw = client.getReadWriteLock("sa-rw");
        FineLock read = rw.readLock();
        read.lock();
        // Read locks are shared, so a reader on another thread gets in while this thread holds a
        // read lock.
        assertTrue(other.tryLock(rw.readLock()));
        // A write request from another thread is refused while a read lock is held.
        assertFalse(other.tryLock(rw.writeLock()));
        read.unlock();
        FineLock write = rw.writeLock();
        write.lock();
        assertTrue(write.isLocked());
        // The write lock is reentrant for its holder as well: two holds, which need two unlocks
        // before another thread can write.
        assertTrue(write.tryLock());
        assertEquals(2, write.getHoldCount());
        // While the write lock is held, even a read request from another thread is refused.
        assertFalse(other.tryLock(rw.readLock()));
        write.unlock();
        write.unlock();
        assertTrue(other.tryLock(rw.writeLock()));
    }

    @Test
    public void recursiveWriteLockCoversDescendantsButNotSiblings() throws Exception {
        // The descendant and sibling checks are shared with the other state services; this test
        // passes only its own path prefix and thread helper.
        RecursiveLockChecks.writeLockCoversDescendantsButNotSiblings(client, "sa-tree", other);
    }

    @Test
    public void recursiveReadLockReentersPastTheReaderLimitOnItsOwnHolds() throws Exception {
        // Built directly on a path rather than through the client; LockPath.fromPath with the same
        // string must reach the same reader counter, as the count read below shows.
        final RecursiveReentrantLock read = new RecursiveReentrantLock(LockMode.SHARED, LockPath.fromPath("sa-readers"));
        Future<Integer> holds = other.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                // 51 shared holds from one thread; per the test name this goes past the reader
                // limit, and the thread must not block on its own holds.
                for (int i = 0; i < 51; i++) {
                    read.lock();
                }
                // Each hold counts as one reader, so the counter must read 51 and not 1.
                int readers = LockPath.fromPath("sa-readers").getReaders().get();
                // Every hold is released before returning, so the path is left with no readers for
                // later tests.
                for (int i = 0; i < 51; i++) {
                    read.unlock();
                }
                return readers;
            }
        });
        // The 5-second bound turns a thread stuck on its own holds into a failure instead of a
        // hung build.
        assertEquals(Integer.valueOf(51), holds.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void semaphoreTakesItsPermitsOnceAndBlocksWhenEmpty() throws Exception {
        final FineSemaphore semaphore = client.getSemaphore("sa-semaphore");
        // A new semaphore has no permits, so the first try fails.
        assertFalse(semaphore.tryAcquire());
        assertTrue(semaphore.trySetPermits(1));
        // Permits can be set only once: the second call returns false, and the count stays at 1.
        assertFalse(semaphore.trySetPermits(3));
        assertEquals(1, semaphore.availablePermits());
        assertTrue(semaphore.tryAcquire());
        Future<Boolean> waiter = other.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits up to 3 seconds for the permit that the main thread took just before.
                return semaphore.tryAcquire(3, TimeUnit.SECONDS);
            }
        });
        // The pause lets the waiter start blocking; isDone being false shows that it is waiting
        // and has not already failed.
        Thread.sleep(100);
        assertFalse(waiter.isDone());
        // The release hands the single permit to the waiter, whose timed acquire then returns
        // true.
        semaphore.release();
        assertTrue(waiter.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void semaphoreSetPermitsReplacesPermitsReleasedBefore() throws Exception {
        FineSemaphore semaphore = client.getSemaphore("sa-semaphore-set");
        // Two permits are released before any are set.
        semaphore.release(2);
        assertTrue(semaphore.trySetPermits(3));
        // Setting replaces the earlier released permits instead of adding to them: 3, not 2 + 3 =
        // 5.
        assertEquals(3, semaphore.availablePermits());
    }

    @Test
    public void permitExpirableSemaphoreAcquiresAndReleasesPermitsByName() throws Exception {
        FinePermitExpirableSemaphore semaphore = client.getPermitExpirableSemaphore("sa-permit");
        // Permit-expirable semaphores are also handed out as one shared instance per name.
        assertSame(semaphore, client.getPermitExpirableSemaphore("sa-permit"));
        assertTrue(semaphore.trySetPermits(1));
        // A successful acquire returns an id for the permit; with only one permit, the next try
        // returns null.
        String id = semaphore.tryAcquire();
        assertNotNull(id);
        assertNull(semaphore.tryAcquire());
        // The permit is given back by its id, and the single permit becomes available again.
        assertTrue(semaphore.tryRelease(id));
        assertEquals(1, semaphore.availablePermits());
    }

    /**
     * The 10-second timeout fails the test if either waiter stays blocked.
     */
    @Test(timeout = 10000)
    public void permitExpirableSemaphoreWaitersTakeAReleasedPermit() throws Exception {
        final FinePermitExpirableSemaphore semaphore = client.getPermitExpirableSemaphore("sa-permit-wait");
        assertTrue(semaphore.trySetPermits(1));
        // The main thread takes the only permit, so the waiter below must wait for it.
        String id = semaphore.acquire();
        Future<String> waiter = other.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return semaphore.tryAcquire(2, TimeUnit.SECONDS);
            }
        });
        Thread.sleep(100);
        // Releasing by id after the pause hands the permit to the waiting tryAcquire, which
        // returns a new id.
        semaphore.release(id);
        id = waiter.get(5, TimeUnit.SECONDS);
        assertNotNull(id);
        waiter = other.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // An untimed acquire, which blocks until the permit held under `id` is released.
                return semaphore.acquire();
            }
        });
        Thread.sleep(100);
        // The permit was taken on the other thread but is released here by its id, so release does
        // not depend on the thread that acquired it.
        semaphore.release(id);
        assertNotNull(waiter.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void cacheMapDropsEntriesAfterTheirTimeToLive() throws Exception {
        FineCacheMap<String, String> cache = client.getCacheMap("sa-cache");
        // "short" lives 200 ms, while "long", put without a time to live, is expected to stay.
        cache.put("short", "v", 200, TimeUnit.MILLISECONDS);
        cache.put("long", "w");
        assertEquals("v", cache.get("short"));
        assertTrue(cache.remainTimeToLive("short") > 0);
        // 350 ms is well past the 200 ms time to live, so both get and containsKey must report the
        // entry as gone.
        Thread.sleep(350);
        assertNull(cache.get("short"));
        assertFalse(cache.containsKey("short"));
        assertEquals("w", cache.get("long"));
    }

    @Test
    public void cacheMapKeySetCanBeWalkedTwice() throws Exception {
        FineCacheMap<String, String> cache = client.getCacheMap("sa-cache-views");
        cache.put("k", "v");
        // The same keySet view is copied twice; the second copy must still hold "k", so the view
        // can be walked more than once.
        java.util.Set<String> keys = cache.keySet();
        assertEquals(java.util.Collections.singleton("k"), new java.util.HashSet<String>(keys));
        assertEquals(java.util.Collections.singleton("k"), new java.util.HashSet<String>(keys));
    }

    @Test
    public void tokenLimiterAcquireTakesTheRefilledTokenItWaitedFor() throws Exception {
        FineTokenLimiter limiter = client.getTokenLimiter("sa-limiter");
        // One token every 300 ms.
        limiter.setLimiter(1, 300, TimeUnit.MILLISECONDS);
        // The first token is available at once, so acquire reports no wait (0.0).
        assertEquals(0.0, limiter.acquire(), 0.0);
        // The bucket is empty, so acquire waits for the refill and reports a positive value.
        assertTrue(limiter.acquire() > 0);
        // The refilled token was taken by that acquire, so none is left for tryAcquire.
        assertFalse(limiter.tryAcquire());
    }

    @Test
    public void callFrequencyIsLimitedPerInterval() throws Exception {
        // The first call for a key passes, and a second call within the 300 ms interval is
        // refused.
        assertTrue(MessageCallLimiterUtils.callFreqCheck("sa-freq", TimeUnit.MILLISECONDS, 300));
        assertFalse(MessageCallLimiterUtils.callFreqCheck("sa-freq", TimeUnit.MILLISECONDS, 300));
        // 400 ms is past the 300 ms interval, so the next call passes again.
        Thread.sleep(400);
        assertTrue(MessageCallLimiterUtils.callFreqCheck("sa-freq", TimeUnit.MILLISECONDS, 300));
        assertFalse(MessageCallLimiterUtils.callFreqCheck("sa-freq", TimeUnit.MILLISECONDS, 300));
        // After a reset, the key passes at once, without waiting for the interval to end.
        MessageCallLimiterUtils.resetFreqCheck("sa-freq", TimeUnit.MILLISECONDS, 300);
        assertTrue(MessageCallLimiterUtils.callFreqCheck("sa-freq", TimeUnit.MILLISECONDS, 300));
    }
}
