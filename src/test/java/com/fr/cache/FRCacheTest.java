/*
 * Tests FRCache built from a CacheConfiguration by the cache() helper, which registers a listener
 * that writes each notification as "verb key" into the shared events list. Each test puts and
 * reads elements, then checks the last events, the values read back and the size. Eviction order
 * is checked for three policies at a capacity of two, expiry for time to live and time to idle
 * with sleeps just past their one-second limits, and disposal for the reported event, the status
 * and the refusal of later puts.
 */
package com.fr.cache;

import com.fr.config.InMemoryConfig;
import org.junit.Rule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The memory cache as the cache manager builds it: an FRCache from a CacheConfiguration, with a
 * listener told of what is removed, expires or is evicted.
 */
public class FRCacheTest {

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    /**
     * JUnit 4 builds a new test instance for each test method, so every test starts with an empty
     * list and indexes its own events from the end.
     */
    private final List<String> events = new ArrayList<String>();

    @Test
    public void lruEvictsTheLeastRecentlyRead() {
        FRCache cache = cache("LRU", 2, 0, 0);
        cache.put("a", 1);
        cache.put("b", 2);
        // Reading "a" makes it the most recently used, so at a capacity of two the put of "c" has
        // to push out "b" rather than "a".
        assertEquals(1, cache.getObject("a"));
        cache.put("c", 3);
        // The eviction is reported before the put of the element that caused it; only the last two
        // events are compared, so the earlier puts need not be listed.
        assertEquals(Arrays.asList("evicted b", "put c"), events.subList(events.size() - 2, events.size()));
        assertNull(cache.getObject("b"));
        assertEquals(2, cache.getSize());
    }

    @Test
    public void fifoEvictsTheFirstPutWhateverIsRead() {
        FRCache cache = cache("FIFO", 2, 0, 0);
        cache.put("a", 1);
        cache.put("b", 2);
        // Under LRU this read would save "a"; under FIFO "a" is still the oldest put, so it is the
        // one evicted.
        assertEquals(1, cache.getObject("a"));
        cache.put("c", 3);
        assertEquals(Arrays.asList("evicted a", "put c"), events.subList(events.size() - 2, events.size()));
        assertEquals(2, cache.getObject("b"));
        assertEquals(3, cache.getObject("c"));
    }

    @Test
    public void lfuEvictsTheLeastOftenRead() {
        FRCache cache = cache("LFU", 2, 0, 0);
        cache.put("a", 1);
        cache.put("b", 2);
        // Read counts become a = 2 and b = 1, so "b" is the least often read when "c" arrives.
        cache.getObject("a");
        cache.getObject("a");
        cache.getObject("b");
        cache.put("c", 3);
        assertEquals(Arrays.asList("evicted b", "put c"), events.subList(events.size() - 2, events.size()));
        assertEquals(1, cache.getObject("a"));
        assertEquals(3, cache.getObject("c"));
    }

    @Test
    public void expiredElementReadsAsAbsentAndIsReported() throws Exception {
        FRCache cache = cache("LRU", 10, 1, 0);
        cache.put("a", 1);
        // A second put of an existing key is reported as an update, not as a put.
        cache.put("a", 2);
        assertEquals("updated a", events.get(events.size() - 1));
        assertEquals(2, cache.getObject("a"));
        // 1100 ms is past the one-second time to live set above.
        Thread.sleep(1100);
        // The expired element is found on this read, reported as expired and removed, which is why
        // the size is then 0.
        assertNull(cache.getObject("a"));
        assertEquals("expired a", events.get(events.size() - 1));
        assertEquals(0, cache.getSize());
    }

    @Test
    public void elementIdleLongerThanTimeToIdleExpires() throws Exception {
        FRCache cache = cache("LRU", 10, 0, 1);
        cache.put("read", 1);
        cache.put("idle", 2);
        // "read" is read at about 600 ms, so at 1200 ms it has been idle only 600 ms and survives,
        // while "idle" has been idle 1200 ms, past the 1000 ms limit.
        Thread.sleep(600);
        assertEquals(1, cache.getObject("read"));
        Thread.sleep(600);
        assertEquals(1, cache.getObject("read"));
        assertNull(cache.getObject("idle"));
        assertEquals("expired idle", events.get(events.size() - 1));
    }

    @Test
    public void disposedCacheTellsListenersAndRefusesUse() {
        FRCache cache = cache("LRU", 10, 0, 0);
        cache.put("a", 1);
        // remove answers true for a key that is present and reports it as removed.
        assertTrue(cache.remove("a"));
        assertEquals("removed a", events.get(events.size() - 1));
        cache.dispose();
        assertEquals("dispose", events.get(events.size() - 1));
        assertEquals(Status.STATUS_SHUTDOWN, cache.getStatus());
        try {
            // Any put after dispose must throw IllegalStateException; reaching fail means it did
            // not.
            cache.put("b", 2);
            fail("a disposed cache must refuse puts");
        } catch (IllegalStateException expected) {
            // refused
        }
    }

    /**
     * Builds a fresh cache for one test; ttl and tti are in seconds, as the setter names state.
     */
    private FRCache cache(String policy, int max, long ttl, long tti) {
        CacheConfiguration configuration = new CacheConfiguration();
        configuration.setName("test-cache");
        configuration.setMemoryStoreEvictionPolicy(policy);
        configuration.setMaxElementsInMemory(max);
        configuration.setTimeToLiveSeconds(ttl);
        configuration.setTimeToIdleSeconds(tti);
        FRCache cache = new FRCache(configuration);
        // The listener is registered before any put, so every notification of the test lands in
        // events in the order fired.
        cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
            @Override
            public void notifyElementPut(FRCache cache, Unity element) {
                events.add("put " + element.getObjectKey());
            }

            @Override
            public void notifyElementUpdated(FRCache cache, Unity element) {
                events.add("updated " + element.getObjectKey());
            }

            @Override
            public void notifyElementRemoved(FRCache cache, Unity element) {
                events.add("removed " + element.getObjectKey());
            }

            @Override
            public void notifyElementExpired(FRCache cache, Unity element) {
                events.add("expired " + element.getObjectKey());
            }

            @Override
            public void notifyElementEvicted(FRCache cache, Unity element) {
                events.add("evicted " + element.getObjectKey());
            }

            @Override
            public void dispose() {
                events.add("dispose");
            }
        });
        return cache;
    }
}
