/*
 * Gives each key instance its own integer index, drawn in creation order from one static counter
 * shared by all subclasses.
 */
package com.fr.data.core.db.dialect.base;

import com.fr.stable.script.PropertiesKey;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主要用于 DialectKey 与 Executor 的 数据结构
 */
public abstract class DialectKey<T extends DialectParameter, P extends Executor> implements PropertiesKey {

    private static volatile AtomicInteger SEED = new AtomicInteger(0);

    /**
     * Taken once at construction, so the index stays fixed for the object's lifetime.
     */
    private final int index = SEED.getAndAdd(1);

    @Override
    public final int getIndex() {
        return index;
    }
}
