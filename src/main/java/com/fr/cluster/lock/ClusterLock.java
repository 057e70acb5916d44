package com.fr.cluster.lock;

import java.util.concurrent.locks.Lock;

/**
 * 分布式锁接口
 */
public interface ClusterLock extends Lock {
}
