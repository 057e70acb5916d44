/*
 * Turns a batch StableKeyExecutor into per-element calls: start and end each walk the list in
 * order, calling singleStart or singleEnd for every element. Null or empty lists are logged at
 * debug level and skipped.
 */
package com.fr.module.listener;

import com.fr.log.FineLoggerFactory;

import java.util.List;

public abstract class AbstractStableKeyExecutor<T> implements StableKeyExecutor<T> {

    @Override
    public void start(List<T> args) throws Exception {
        if (args == null || args.isEmpty()) {
            FineLoggerFactory.getLogger().debug("in starting, StableKeyExecutor can't run empty args");
            return;
        }
        // An exception from one element stops the loop, so the elements after it are not
        // processed.
        for (T arg: args) {
            singleStart(arg);
        }
    }

    @Override
    public void end(List<T> args) throws Exception {
        if (args == null || args.isEmpty()) {
            FineLoggerFactory.getLogger().debug("in ending, StableKeyExecutor can't run empty args");
            return;
        }
        for (T arg: args) {
            singleEnd(arg);
        }
    }

    protected abstract void singleStart(T arg);

    protected abstract void singleEnd(T arg);

    /**
     * Final and delegating to Object, so executors always compare by identity and subclasses
     * cannot change that.
     */
    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }
}
