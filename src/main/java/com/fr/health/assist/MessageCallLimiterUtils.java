/*
 * Frequency gates keyed by string: each key maps to a token limiter set with ONE_TIME (1) and the
 * given value and timeUnit, and a check returns the result of tryAcquire. Two families exist: one
 * uses the client from the FineCollections singleton, the other a StandaloneCollectionsClient held
 * by this class.
 */
package com.fr.health.assist;

import com.fr.collections.FineCollections;
import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;

import java.util.concurrent.TimeUnit;

public class MessageCallLimiterUtils {
    private static final int ONE_TIME = 1;

    /**
     * One instance serves every standalone check and reset, so their limiters are kept apart from
     * the FineCollections client's.
     */
    private static final FineCollectionClient STANDALONE_COLLECTIONS_CLIENT = new StandaloneCollectionsClient();

    public static boolean callFreqCheck(String frequencyCheckKey, TimeUnit timeUnit, long value) {
        FineTokenLimiter limiter = FineCollections.getInstance().getClient().getTokenLimiter(frequencyCheckKey);

        // Settings apply only on first use of a key; later calls with a different value or
        // timeUnit do not change an initialised limiter, which is what resetFreqCheck is for.
        if (!limiter.isInit()) {
            limiter.setLimiter(ONE_TIME, value, timeUnit);
        }

        return limiter.tryAcquire();
    }

    public static void resetFreqCheck(String frequencyCheckKey, TimeUnit timeUnit, long value) {
        // Applies the new settings whether or not the limiter was initialised.
        FineCollections.getInstance().getClient().getTokenLimiter(frequencyCheckKey).resetLimiter(ONE_TIME, value, timeUnit);
    }

    public static boolean callStandaloneFreqCheck(String frequencyCheckKey, TimeUnit timeUnit, long value) {
        FineTokenLimiter limiter = STANDALONE_COLLECTIONS_CLIENT.getTokenLimiter(frequencyCheckKey);

        if (!limiter.isInit()) {
            limiter.setLimiter(ONE_TIME, value, timeUnit);
        }

        return limiter.tryAcquire();
    }

    public static void resetStandaloneFreqCheck(String frequencyCheckKey, TimeUnit timeUnit, long value) {
        STANDALONE_COLLECTIONS_CLIENT.getTokenLimiter(frequencyCheckKey).resetLimiter(ONE_TIME, value, timeUnit);
    }
}
