/*
 * Pairs a LockPath with the mode it is held in and a hold counter, which ReentrantLock raises on
 * re-entry and lowers on unlock until it reaches zero.
 */
package com.fr.collections.common;

import java.util.concurrent.atomic.AtomicInteger;

public class LockObject {

    private LockPath path;

    private LockMode mode;

    private AtomicInteger lockCount = new AtomicInteger(1);

    public LockObject(LockPath path, LockMode mode) {
        this.path = path;
        this.mode = mode;
    }

    public AtomicInteger getLockCount() {
        return lockCount;
    }

    public LockPath getPath() {
        return path;
    }

    public LockMode getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return "lockMode: " + mode + ", path: " + path + ", lockCount: " + lockCount.intValue();
    }
}
