/*
 * Builds retryers that retry on any Exception, stop after a given number of attempts and wait a
 * fixed time between them. Each test runs its task through Configs.execute. The listener records
 * every attempt number it sees in attempts. The three tests cover success after failures,
 * rethrowing the last failure, and an Error that ends at the first try.
 */
package com.fr.retry;

import com.fr.config.utils.Configs;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The retryer as the configuration layer builds and runs it (Configs.execute).
 */
public class RetryerTest {

    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test;
     * each onRetry call appends one number, so its size counts the attempts made.
     */
    private final List<Long> attempts = new ArrayList<Long>();

    private Retryer<String> retryer(int maxAttempts, long waitMillis) {
        return RetryerBuilder.<String>newBuilder()
                .withRetryListener(new RetryListener() {
                    @Override
                    public <V> void onRetry(Attempt<V> attempt) {
                        attempts.add(attempt.getAttemptNumber());
                    }
                })
                .retryIfExceptionOfType(Exception.class)
                .withStopStrategy(StopStrategies.stopAfterAttempt(maxAttempts))
                .withWaitStrategy(WaitStrategies.fixedWait(waitMillis, TimeUnit.MILLISECONDS))
                .build();
    }

    @Test
    public void failingTaskIsRetriedAfterTheWaitUntilItSucceeds() {
        final AtomicInteger calls = new AtomicInteger();
        long start = System.nanoTime();
        // Up to ten attempts with a 30 ms wait: the task fails on calls 1 and 2 and succeeds on
        // call 3, so two waits pass, 2 × 30 = 60 ms at least.
        String result = Configs.execute(retryer(10, 30), new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (calls.incrementAndGet() < 3) {
                    throw new java.io.IOException("busy");
                }
                return "done";
            }
        });
        long millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        assertEquals("done", result);
        assertEquals(3, calls.get());
        // The listener also fires for the successful third attempt, which gives 1, 2, 3.
        assertEquals(java.util.Arrays.asList(1L, 2L, 3L), attempts);
        assertTrue("waited " + millis, millis >= 60);
    }

    @Test
    public void lastFailureIsRethrownWhenAttemptsRunOut() {
        final IllegalStateException failure = new IllegalStateException("down");
        try {
            Configs.execute(retryer(3, 0), new Callable<String>() {
                @Override
                public String call() {
                    throw failure;
                }
            });
            fail();
        } catch (IllegalStateException e) {
            // All three attempts fail, and the same exception object comes back rather than a
            // wrapper.
            assertSame(failure, e);
        }
        // The stop strategy allowed three attempts, so the listener ran three times.
        assertEquals(3, attempts.size());
    }

    @Test
    public void errorThatIsNoExceptionIsNotRetried() {
        final AssertionError error = new AssertionError("bug");
        try {
            Configs.execute(retryer(3, 0), new Callable<String>() {
                @Override
                public String call() {
                    throw error;
                }
            });
            fail();
        } catch (RuntimeException e) {
            assertSame(error, e.getCause());
        }
        assertEquals(1, attempts.size());
    }
}
