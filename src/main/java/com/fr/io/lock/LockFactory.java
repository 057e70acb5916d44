package com.fr.io.lock;

/**
 * Creates read or write locks keyed by the path of the locked file.
 */
public interface LockFactory {

    /**
     * 新建一把写锁
     *
     * @param lockedFilePath 需要加锁的文件
     * @return 写锁
     */
    ClusterFileLock newWriteLock(String lockedFilePath);

    /**
     * 新建一把读锁
     *
     * @param lockedFilePath 需要加锁的文件
     * @return 读锁
     */
    ClusterFileLock newReadLock(String lockedFilePath);
}
