package com.fr.performance.cache;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CacheResultProxyFactoryTest {

    @Test
    public void resultCalledForMoreOftenThanTheIntervalIsStillRenewed() throws Exception {
        Callable<Integer> counter = new Callable<Integer>() {
            private int calls;

            @Override
            public Integer call() {
                return ++calls;
            }
        };
        Callable<Integer> proxy = (Callable<Integer>) CacheResultProxyFactory.getProxy(counter, 300);
        assertEquals(Integer.valueOf(1), proxy.call());
        int last = 1;
        for (long end = System.currentTimeMillis() + 700; System.currentTimeMillis() < end; Thread.sleep(50)) {
            last = proxy.call();
        }
        assertTrue("still the first result: " + last, last > 1);
    }
}
