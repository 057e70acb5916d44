/*
 * Read-write lock whose read and write halves are narrowed to FineLock.
 */
package com.fr.collections.api;

import java.util.concurrent.locks.ReadWriteLock;

public interface FineReadWriteLock extends ReadWriteLock {

    FineLock readLock();

    FineLock writeLock();
}
