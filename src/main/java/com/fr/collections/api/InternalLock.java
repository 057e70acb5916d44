/*
 * Lock whose acquire takes a hold time and returns a LockObject, and either step may be
 * interrupted.
 */
package com.fr.collections.api;

import com.fr.collections.common.LockObject;

public interface InternalLock {

    LockObject acquireLock(Long holdTime) throws InterruptedException;

    void releaseLock() throws InterruptedException;

}
