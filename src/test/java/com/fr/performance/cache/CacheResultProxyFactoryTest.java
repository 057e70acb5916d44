/*
 * Checks three promises of the proxies made by CacheResultProxyFactory.getProxy. A cached
 * no-argument result must still be renewed when callers ask more often than the interval, and an
 * exception from the target must reach the caller as thrown, both on the cached path and on a call
 * with arguments. A proxy built with the extra true flag must not keep its target reachable once
 * the proxy is dropped. Each test wraps an anonymous target and calls it only through the proxy's
 * interface.
 */
package com.fr.performance.cache;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CacheResultProxyFactoryTest {

    @Test
    public void resultCalledForMoreOftenThanTheIntervalIsStillRenewed() throws Exception {
        // Each real call adds one, so the returned number shows how many times the proxy let a
        // call through to the target.
        Callable<Integer> counter = new Callable<Integer>() {
            private int calls;

            @Override
            public Integer call() {
                return ++calls;
            }
        };
        // With a 300 ms interval, the first call must reach the counter and give 1.
        Callable<Integer> proxy = (Callable<Integer>) CacheResultProxyFactory.getProxy(counter, 300);
        assertEquals(Integer.valueOf(1), proxy.call());
        int last = 1;
        // Calls come every 50 ms, well inside the 300 ms interval, for about 700 ms. A cache that
        // kept a value alive for as long as it kept being read would answer 1 throughout; the
        // assertion below needs a later, renewed value.
        for (long end = System.currentTimeMillis() + 700; System.currentTimeMillis() < end; Thread.sleep(50)) {
            last = proxy.call();
        }
        assertTrue("still the first result: " + last, last > 1);
    }

    @Test
    public void exceptionOfTheTargetReachesTheCallerAsItIs() throws Exception {
        Callable<Integer> failing = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                throw new java.io.IOException("no file");
            }
        };
        // Catching IOException itself, rather than an invocation wrapper, checks that the checked
        // exception keeps its type and message through the proxy.
        try {
            ((Callable<Integer>) CacheResultProxyFactory.getProxy(failing, 300)).call();
            fail("no exception");
        } catch (java.io.IOException expected) {
            assertEquals("no file", expected.getMessage());
        }
        // a call with arguments, which bypasses the cache without cacheWithParam
        Comparable<String> refusing = new Comparable<String>() {
            @Override
            public int compareTo(String other) {
                throw new IllegalArgumentException(other);
            }
        };
        // compareTo takes an argument, so this checks the unwrapped exception on the uncached path
        // as well.
        try {
            ((Comparable<String>) CacheResultProxyFactory.getProxy(refusing, 300)).compareTo("x");
            fail("no exception");
        } catch (IllegalArgumentException expected) {
            assertEquals("x", expected.getMessage());
        }
    }

    @Test
    public void droppedProxyCachingCallsWithArgumentsLetsItsTargetBeCollected() throws Exception {
        Comparable<String> target = new Comparable<String>() {
            @Override
            public int compareTo(String other) {
                return other.length();
            }
        };
        // The third argument true makes this proxy handle calls with arguments too; "x" reaches
        // the target, whose answer is its length, 1.
        Comparable<String> proxy = (Comparable<String>) CacheResultProxyFactory.getProxy(target, 50, true);
        assertEquals(1, proxy.compareTo("x"));
        // The weak reference is taken after the proxy has served a call, so anything the factory
        // kept from that call is in place when the strong references are cleared.
        java.lang.ref.WeakReference<Object> weakTarget = new java.lang.ref.WeakReference<Object>(target);
        target = null;
        proxy = null;
        // System.gc is only a request, so it is repeated up to 50 times with 20 ms pauses, about
        // one second, stopping as soon as the target is gone.
        for (int i = 0; i < 50 && weakTarget.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull("the target is still reachable", weakTarget.get());
    }
}
