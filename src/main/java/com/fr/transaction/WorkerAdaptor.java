/*
 * Base for workers that fixes their target configuration classes at construction and returns them
 * from targets(), which subclasses cannot override.
 */
package com.fr.transaction;

import com.fr.config.Configuration;
import com.fr.stable.ArrayUtils;

/**
 * 所有事务组件的基类，定义事务组件的作用对象
 */
public abstract class WorkerAdaptor implements Worker {

    private final Class<? extends Configuration>[] classes;

    @SuppressWarnings("unchecked")
    public WorkerAdaptor(Class<? extends Configuration> tar, Class<? extends Configuration>... cls) {
        // Merges tar and the varargs cls into one array of targets.
        this.classes = ArrayUtils.add(cls, tar);
    }

    public WorkerAdaptor(Class<? extends Configuration>[] clazzs) {
        // The array is stored as passed, not copied, so later changes to it by the caller show up
        // in targets().
        this.classes = clazzs;
    }

    @Override
    public final Class<? extends Configuration>[] targets() {
        return classes;
    }

}
