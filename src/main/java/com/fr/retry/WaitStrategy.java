package com.fr.retry;

/**
 * Gives the pause before the next try, computed from the attempt that just failed.
 */
public interface WaitStrategy {

    /**
     * 计算睡眠时间
     * @param failedAttempt
     * @return
     */
    long computeSleepTime(Attempt failedAttempt);

}
