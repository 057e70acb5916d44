/*
 * Wraps the FineCollections client's lock for each name in a new RedisClusterLock; class and
 * instance names come from the base class.
 */
package com.fr.cluster.engine.core.lock.redis;

import com.fr.cluster.engine.core.lock.AbstractLockFactory;
import com.fr.cluster.lock.ClusterLock;
import com.fr.collections.FineCollections;

public class ClusterRedisLockFactory extends AbstractLockFactory {

    @Override
    public ClusterLock get(String name) {
        return new RedisClusterLock(FineCollections.getInstance().getClient().getLock(name));
    }
}
