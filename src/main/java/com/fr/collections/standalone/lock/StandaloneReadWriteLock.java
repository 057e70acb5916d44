/*
 * Owns one ReentrantReadWriteLock and hands out FineLock wrappers for its read and write sides.
 * Each call returns a new wrapper object, but all of them share this single underlying lock.
 */
package com.fr.collections.standalone.lock;

import com.fr.collections.api.FineLock;
import com.fr.collections.api.FineReadWriteLock;
import com.fr.collections.standalone.StandaloneObject;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 单机读写锁实现
 *
 */
public class StandaloneReadWriteLock implements FineReadWriteLock, StandaloneObject {

    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    @Override
    public FineLock readLock() {
        return new StandaloneReadLock(this.rwLock);
    }

    @Override
    public FineLock writeLock() {
        return new StandaloneWriteLock(this.rwLock);
    }

}
