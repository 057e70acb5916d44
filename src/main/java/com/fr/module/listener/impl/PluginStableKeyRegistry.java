/*
 * Singleton StableKeyRegistry holding, per StableKey, one executor and one accumulated argument
 * list in two concurrent maps. Args joined before any executor exists are queued and replayed by
 * registerExecutor. After that, joinArgs starts the executor on each new batch and unJoinArgs ends
 * it, while unRegister ends the whole queue and forgets the key.
 */
package com.fr.module.listener.impl;

import com.fr.log.FineLoggerFactory;
import com.fr.module.StableKey;
import com.fr.module.listener.StableKeyExecutor;
import com.fr.module.listener.StableKeyRegistry;
import com.fr.module.listener.utils.ExecutorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginStableKeyRegistry implements StableKeyRegistry {

    /**
     * A second registerExecutor for the same key replaces the stored executor without ending the
     * first.
     */
    private Map<StableKey, StableKeyExecutor<?>> listenerMap = new ConcurrentHashMap<StableKey, StableKeyExecutor<?>>();
    private Map<StableKey, List<?>> argsMap = new ConcurrentHashMap<StableKey, List<?>>();

    private static StableKeyRegistry instance = new PluginStableKeyRegistry();

    public static StableKeyRegistry getInstance() {
        return instance;
    }

    private PluginStableKeyRegistry() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void registerExecutor(StableKey<T> key, StableKeyExecutor<T> executor) {
        if (executor == null) {
            FineLoggerFactory.getLogger().error("executor is null", new NullPointerException());
            return;
        }

        // 初始执行
        List<T> args = (List<T>) argsMap.get(key);
        // Example: join [a, b] then register runs start([a, b]); if that fails, safeStart has
        // already run end and the executor is not stored.
        if (args != null && !ExecutorUtil.safeStart(executor, args)) {
            return;
        }

        listenerMap.put(key, executor);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void unRegister(StableKey<T> key) {
        // 执行执行器的结束方法
        StableKeyExecutor<T> executor = (StableKeyExecutor<T>) listenerMap.get(key);
        if (executor != null) {
            List<T> args = (List<T>) argsMap.get(key);
            if (args != null && !args.isEmpty()) {
                ExecutorUtil.safeEnd(executor, args);
                args.clear();
            }
        }

        argsMap.remove(key);
        listenerMap.remove(key);
    }

    /**
     * 加入参数列表
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> void joinArgs(StableKey<T> key, List<T> args) {
        StableKeyExecutor<T> executor = (StableKeyExecutor<T>) listenerMap.get(key);
        // A failed batch is not queued, so unregister will not end it a second time.
        if (executor != null && !ExecutorUtil.safeStart(executor, args)) {
            return;
        }

        List<T> needSync = (List<T>) argsMap.get(key);
        // The first batch is copied into a new list, so args must be non-null; later batches
        // append, keeping duplicates.
        if (needSync == null) {
            needSync = new ArrayList<T>(args);
            argsMap.put(key, needSync);
        } else {
            needSync.addAll(args);
        }
    }

    /**
     * 移除参数列表
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> void unJoinArgs(StableKey<T> key, List<T> args) {
        // With no executor registered, the args are only removed from the queue.
        StableKeyExecutor<T> executor = (StableKeyExecutor<T>) listenerMap.get(key);
        if (executor != null) {
            List<T> needUnJoin = (List<T>) argsMap.get(key);
            if (needUnJoin != null) {
                // removeAll drops every equal occurrence, then end runs with the caller's list,
                // including items never joined; with no queue, end is skipped.
                needUnJoin.removeAll(args);
                ExecutorUtil.safeEnd(executor, args);
            }

        } else {
            List<T> queued = (List<T>) argsMap.get(key);
            if (queued != null) {
                queued.removeAll(args);
            }
        }
    }

}
