/*
 * Holds one thread's mode and hold count on a LockPath; the count starts at 1 because an entry is
 * made on first acquisition.
 */
package com.fr.collections.common;

import java.util.concurrent.atomic.AtomicInteger;

public class LockCount {
    private LockMode mode;

    private AtomicInteger count;

    public LockCount(LockMode mode) {
        this.mode = mode;
        count = new AtomicInteger(1);
    }

    public LockMode getMode() {
        return mode;
    }

    public AtomicInteger getCount() {
        return count;
    }
}
