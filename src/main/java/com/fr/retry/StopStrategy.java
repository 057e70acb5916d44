/*
 * Decides from an attempt's outcome whether retrying should stop.
 */
package com.fr.retry;

/**
 * 停止策略接口,这里的参数是attempt,用于获取attempt的返回情况,已经执行了多长时间,是否有异常等信息.
 */
public interface StopStrategy {
    boolean shouldStop(Attempt attempt);
}
