/*
 * Subclasses RedisLock without overrides, so locking behaves exactly as there.
 */
package com.fr.store.impl.redis;

public class RedisClusterLock extends RedisLock {
}
