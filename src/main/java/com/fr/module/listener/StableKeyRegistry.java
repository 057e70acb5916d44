package com.fr.module.listener;

import com.fr.module.StableKey;

import java.util.List;

/**
 * Keys hold at most one executor each; registering a key again replaces the previous executor.
 */
public interface StableKeyRegistry {

    /**
     * 注册执行器。并执行一次执行器的开始方法。
     */
    public <T> void registerExecutor(StableKey<T> key, StableKeyExecutor<T> executor);

    /**
     * 注销执行器。并执行一次执行器的结束方法。
     */
    public <T> void unRegister(StableKey<T> key);

    /**
     * 为特定执行器动态选择执行参数
     *
     * @param key  订阅的key
     * @param args 新增的参数
     * @param <T>  参数类型
     */
    public <T> void joinArgs(StableKey<T> key, List<T> args);

    /**
     * 为特定执行器动态取消执行参数
     *
     * @param key  订阅的key
     * @param args 需要取消的参数
     * @param <T>  参数类型
     */
    public <T> void unJoinArgs(StableKey<T> key, List<T> args);
}
