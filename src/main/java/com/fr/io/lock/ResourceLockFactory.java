/*
 * Process-wide factory that builds cluster file locks. Each call wraps the given file path in a
 * new read-lock or write-lock adapter backed by the cluster lock service.
 */
package com.fr.io.lock;

import com.fr.io.lock.jgroups.JGReadLock;
import com.fr.io.lock.jgroups.JGWriteLock;

public class ResourceLockFactory implements LockFactory {

    /**
     * Volatile, so a thread that skips the synchronized block on the first null check still sees a
     * fully constructed factory.
     */
    private static volatile LockFactory INSTANCE;

    public static LockFactory getInstance() {
        if (INSTANCE == null) {
            synchronized (ResourceLockFactory.class) {
                // The second null check stops two threads that both passed the first check from
                // creating two instances.
                if (INSTANCE == null) {
                    INSTANCE = new ResourceLockFactory();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public ClusterFileLock newWriteLock(String lockedFilePath) {
        return new JGWriteLock(lockedFilePath);
    }

    @Override
    public ClusterFileLock newReadLock(String lockedFilePath) {
        return new JGReadLock(lockedFilePath);
    }

}
