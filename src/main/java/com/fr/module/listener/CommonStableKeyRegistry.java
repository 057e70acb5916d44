/*
 * Static entry point that fans every executor and argument operation out to a list of
 * StableKeyRegistry instances, seeded at class load with the PluginStableKeyRegistry singleton.
 * register first runs the executor once on its initial args, then hands the executor to each
 * registry. join and unJoin forward argument changes for a key, and unregister tells each registry
 * to drop the key.
 */
package com.fr.module.listener;

import com.fr.log.FineLoggerFactory;
import com.fr.module.StableKey;
import com.fr.module.listener.impl.PluginStableKeyRegistry;
import com.fr.module.listener.utils.ExecutorUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonStableKeyRegistry {

    /**
     * Copy-on-write, so the loops below iterate a snapshot, and a registry added meanwhile is not
     * visited mid-loop.
     */
    private static List<StableKeyRegistry> stableKeyRegistryList = new CopyOnWriteArrayList<StableKeyRegistry>();

    static {
        stableKeyRegistryList.add(PluginStableKeyRegistry.getInstance());
    }

    /**
     * 注册执行器
     * 
     * @param stableKey 关键字
     * @param args      初始动态参数。不能为null
     * @param executor  执行器。不能为null
     */
    public static <T> void register(StableKey<T> stableKey, List<T> args, StableKeyExecutor<T> executor) {
        if (executor == null || args == null) {
            FineLoggerFactory.getLogger().error("executor or args is null", new NullPointerException());
            return;
        }

        // 初始执行
        ExecutorUtil.safeStart(executor, args);

        // Registration goes ahead whatever safeStart returned. The initial args are not queued in
        // any registry, so a later unregister ends only args added through join.
        for (StableKeyRegistry stableKeyRegistry: stableKeyRegistryList) {
            if (stableKeyRegistry != null) {
                stableKeyRegistry.registerExecutor(stableKey, executor);
            }
        }
    }

    /**
     * 注销执行器
     * @param stableKey 关键字。不能为null
     */
    public static <T> void unregister(StableKey<T> stableKey) {
        for (StableKeyRegistry stableKeyRegistry: stableKeyRegistryList) {
            stableKeyRegistry.unRegister(stableKey);
        }
    }

    /**
     * 为特定执行器动态选择执行参数
     *
     * @param key  订阅的key
     * @param args 新增的参数
     * @param <T>  参数类型
     */
    public static <T> void join(StableKey<T> key, List<T> args) {

        for (StableKeyRegistry stableKeyRegistry: stableKeyRegistryList) {
            if (stableKeyRegistry != null) {
                stableKeyRegistry.joinArgs(key, args);
            }
        }
    }

    /**
     * 为特定执行器动态取消执行参数
     *
     * @param key  订阅的key
     * @param args 需要取消的参数
     * @param <T>  参数类型
     */
    public static <T> void unJoin(StableKey<T> key, List<T> args) {
        for (StableKeyRegistry stableKeyRegistry: stableKeyRegistryList) {
            if (stableKeyRegistry != null) {
                stableKeyRegistry.unJoinArgs(key, args);
            }
        }
    }

}
