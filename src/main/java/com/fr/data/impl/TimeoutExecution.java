package com.fr.data.impl;

import com.fr.data.impl.restriction.ActionAfterTimeout;

import java.util.concurrent.TimeUnit;

/**
 * 有时间限制的执行: 超时后被取消并清理, 调用者收到记录下的异常
 */
public interface TimeoutExecution<T> {

    /**
     * 执行
     *
     * @return 结果
     * @throws Exception 执行出错
     */
    T execute() throws Exception;

    /**
     * 超时后取消执行
     *
     * @throws Exception 取消出错
     */
    void cancel() throws Exception;

    /**
     * 超时后清理
     */
    void clear4Timeout();

    /**
     * @return 超时时间, 毫秒
     */
    long getTimeout();

    /**
     * 设置超时时间
     *
     * @param timeout 时长
     * @param unit    单位
     */
    void setTimeout(long timeout, TimeUnit unit);

    /**
     * @return 超时时要抛出的异常
     */
    Exception getException();

    /**
     * Records the exception that getException hands to the caller after a timeout.
     */
    void setException(Exception exception);

    /**
     * 设置超时后的清理动作
     *
     * @param action 动作
     */
    void setClearAction4Timeout(ActionAfterTimeout action);

    /**
     * Returns the action given to setClearAction4Timeout, or whatever the implementation holds
     * before that.
     */
    ActionAfterTimeout getClearAction4Timeout();
}
