package com.fr.collections.standalone;

import com.fr.collections.api.FineSemaphore;

import java.util.concurrent.Semaphore;

/**
 * 单机 {@link FineSemaphore} 实现
 * Starts with the given permits; {@link #trySetPermits(int)} sets the permits only once, as the
 * cluster semaphore does for a name not yet set.
 */
public class StandaloneSemaphore extends Semaphore implements FineSemaphore, StandaloneObject {

    private static final long serialVersionUID = -3222578661600680210L;

    private boolean permitsSet;

    public StandaloneSemaphore(int permits) {
        super(permits);
    }

    @Override
    public synchronized boolean trySetPermits(int permits) {
        if (permitsSet) {
            return false;
        }
        permitsSet = true;
        drainPermits();
        release(permits);
        return true;
    }

    @Override
    public void reducePermits(int permits) {
        super.reducePermits(permits);
    }
}
