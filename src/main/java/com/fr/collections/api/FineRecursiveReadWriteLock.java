/*
 * Supplies read, write and promote locks. Its constants give a key prefix, S and X mode letters, a
 * path separator and a reader limit.
 */
package com.fr.collections.api;

import java.util.concurrent.locks.Lock;

public interface FineRecursiveReadWriteLock {

    String RSC_RW_LOCK_PREFIX = "rcs_rw_lock";

    String LOCK_MODE_S = "S";

    String LOCK_MODE_X = "X";

    String PATH_SEPARATOR = "/";

    int READER_LIMIT = 50;


    Lock readLock();

    Lock writeLock();

    Lock promoteLock();

}
