/*
 * Tests EventDispatcher by registering anonymous listeners that append "name:event:param" to a
 * shared list, firing events, and comparing the list with the expected sequence. Each listener
 * made here is also kept in a second list, so tearDown can unregister it through the static
 * dispatcher and the next test starts without it. The cases cover priority order with a throwing
 * listener, filters and stopListen, a fatal lifecycle error that ends a fire, and asyncFire
 * running on another thread.
 */
package com.fr.event;

import com.fr.stable.Filter;
import com.fr.stable.lifecycle.ErrorType;
import com.fr.stable.lifecycle.FineLifecycleFatalError;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Events fired through EventDispatcher reach their listeners.
 */
public class EventDispatcherTest {

    /**
     * Two constants used as event keys; their enum names give the "A" and "B" parts of the
     * recorded strings.
     */
    private enum TestEvent implements Event<String> {
        A, B
    }

    /**
     * Synchronized because a listener may be called on a thread other than the test's.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Every listener registered in a test goes here, so tearDown can stop each one.
     */
    private final List<Listener> listeners = new ArrayList<Listener>();

    @After
    public void tearDown() {
        for (Listener l : listeners) {
            EventDispatcher.stopListen(l);
        }
    }

    /**
     * Records the call before throwing, so the listener named "boom" still shows where it ran in
     * the order.
     */
    private Listener<String> listener(final String name, int priority) {
        Listener<String> l = new Listener<String>(priority) {
            @Override
            public void on(Event event, String param) {
                heard.add(name + ":" + event + ":" + param);
                if ("boom".equals(name)) {
                    throw new IllegalStateException("listener failure");
                }
            }
        };
        listeners.add(l);
        return l;
    }

    @Test
    public void listenersRunByPriorityAndAFailingOneDoesNotStopTheOthers() {
        // The expected list shows the order: lower priority values run first (-1, then 0, then 5),
        // and equal priorities keep registration order, so "boom" comes before "second". The
        // exception from "boom" does not keep "second" or "late" from running, and "other" on B is
        // never called.
        EventDispatcher.listen(TestEvent.A, listener("late", 5));
        EventDispatcher.listen(TestEvent.A, listener("first", -1));
        EventDispatcher.listen(TestEvent.A, listener("boom", 0));
        EventDispatcher.listen(TestEvent.A, listener("second", 0));
        EventDispatcher.listen(TestEvent.B, listener("other", 0));

        EventDispatcher.fire(TestEvent.A, "p");
        assertEquals(Arrays.asList("first:A:p", "boom:A:p", "second:A:p", "late:A:p"), heard);
    }

    @Test
    public void filterAndStopListen() {
        Listener<String> all = listener("all", 0);
        EventDispatcher.listen(TestEvent.A, all);
        EventDispatcher.listen(TestEvent.B, all);
        EventDispatcher.listen(TestEvent.A, listener("onlyX", 0), new Filter<String>() {
            @Override
            public boolean accept(String s) {
                return "x".equals(s);
            }
        });
        // Trace: "y" reaches only "all"; "x" reaches "all" and then "onlyX"; after stopListen, "x"
        // on A reaches only "onlyX", and B gets nothing because "all" was removed from both
        // events.
        EventDispatcher.fire(TestEvent.A, "y");
        EventDispatcher.fire(TestEvent.A, "x");
        EventDispatcher.stopListen(all);
        EventDispatcher.fire(TestEvent.A, "x");
        EventDispatcher.fire(TestEvent.B, "x");
        assertEquals(Arrays.asList("all:A:y", "all:A:x", "onlyX:A:x", "onlyX:A:x"), heard);
    }

    @Test
    public void fatalErrorOfAListenerStopsTheFire() {
        // Built directly rather than through listener(), so it is added to the cleanup list by
        // hand.
        Listener<String> fatal = new Listener<String>() {
            @Override
            public void on(Event event, String param) {
                throw new FineLifecycleFatalError("db down", ErrorType.FINEDB);
            }
        };
        listeners.add(fatal);
        EventDispatcher.listen(TestEvent.A, fatal);
        EventDispatcher.listen(TestEvent.A, listener("after", 1));
        // An empty list means the fatal listener, at default priority, ran before "after" at
        // priority 1, and its error left fire at once instead of being absorbed like the
        // IllegalStateException in the first test.
        try {
            EventDispatcher.fire(TestEvent.A, "p");
            fail();
        } catch (FineLifecycleFatalError expected) {
            assertTrue(heard.isEmpty());
        }
    }

    @Test
    public void asyncFireRunsOnAnotherThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // One-element array so the anonymous listener can hand back its thread; countDown before
        // await orders that write before the read below.
        final Thread[] thread = new Thread[1];
        Listener<String> l = new Listener<String>() {
            @Override
            public void on(Event event, String param) {
                thread[0] = Thread.currentThread();
                done.countDown();
            }
        };
        listeners.add(l);
        EventDispatcher.listen(TestEvent.B, l);
        EventDispatcher.asyncFire(TestEvent.B, "p");
        // Waits at most five seconds, so a listener that is never called fails the test instead of
        // hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), thread[0]);
    }
}
