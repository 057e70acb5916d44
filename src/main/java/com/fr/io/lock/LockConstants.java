/*
 * Constants for naming and retrying cluster locks. The read and write prefixes are built from the
 * separator, so they come out as "read-lock-" and "write-lock-".
 */
package com.fr.io.lock;

public class LockConstants {
    //锁名分隔符
    public static final String  LOCK_FILE_SEPARATOR = "-";


    /**
     * 锁等级前缀
     */
    public static final String WRITE_LOCK_PREFIX = "write" + LOCK_FILE_SEPARATOR + "lock" + LOCK_FILE_SEPARATOR;
    public static final String READ_LOCK_PREFIX = "read" + LOCK_FILE_SEPARATOR + "lock" + LOCK_FILE_SEPARATOR;

    /**
     * 分布式锁CAS操作，失败时的最大重试次数
     */
    public static final int MAX_RETRY_COUNT = 10;

    // 锁id的格式为[writeLockId]-lock-[readLockId]
    public static final String LOCK_ID_SPLIT = "-lock-";

    public static final int NO_TIME_OUT = -1;
}
