/*
 * Stop strategies judged only from the attempt number: a shared instance that never stops and a
 * factory that caps the number of attempts.
 */
package com.fr.retry;

/**
 * 常用的停止策略
 */
public final class StopStrategies {

    private static final StopStrategy NEVER_STOP = new StopStrategy() {
        @Override
        public boolean shouldStop(Attempt attempt) {
            return false;
        }
    };

    private StopStrategies() {
    }

    /**
     * @return 永不停止
     */
    public static StopStrategy neverStop() {
        return NEVER_STOP;
    }

    /**
     * 尝试指定次数之后停止
     *
     * @param attemptNumber 最多尝试的次数，必须大于0
     * @return 停止策略
     */
    public static StopStrategy stopAfterAttempt(final int attemptNumber) {
        if (attemptNumber < 1) {
            throw new IllegalArgumentException("maxAttemptNumber must be >= 1 but is " + attemptNumber);
        }
        return new StopStrategy() {
            @Override
            public boolean shouldStop(Attempt attempt) {
                // With attemptNumber 3, attempts 1 and 2 continue and attempt 3 stops, so the task
                // runs at most three times.
                return attempt.getAttemptNumber() >= attemptNumber;
            }
        };
    }
}
