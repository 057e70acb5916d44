/*
 * Stores per-module shared objects: one singleton per class, and lists of mutable values per
 * StableKey that can be added, looked up with findMutable or findMutableBackwards, run through an
 * executor, or cleared.
 */
package com.fr.module;

import com.fr.module.listener.StableKeyExecutor;

import java.util.List;

public interface ModuleStableRepository {

    <T> void setSingleton(Class<T> cls, T singleton);

    <T> T getSingleton(Class<T> cls);

    <T> T findSingleton(Class<T> cls);

    <T> T removeSingleton(Class<T> cls);

    <T> void addMutable(StableKey<T> key, T... mutables);

    <T> List<T> findMutableBackwards(StableKey<T> key);

    <T> List<T> findMutable(StableKey<T> key);

    <T> void executeMutable(StableKey<T> key, StableKeyExecutor<T> executor);

    void clearMutable(StableKey key);
}
