/*
 * Declares deprecated cross-module lookups: singletons by class, mutable values collected by
 * StableKey, and executors registered per key.
 */
package com.fr.module;

import com.fr.module.listener.StableKeyExecutor;

import java.util.List;

/**
 * 报表层间模块交互的接口。
 */
@Deprecated
public interface ModuleCompatible {

    @Deprecated
    <T> T upFindSingleton(Class<T> cls);

    @Deprecated
    <T> T leftFindSingleton(Class<T> cls);

    @Deprecated
    <T> List<T> rightCollectMutable(StableKey<T> key);

    @Deprecated
    <T> void registerMutable(StableKey<T> key, StableKeyExecutor<T> executor);
}
