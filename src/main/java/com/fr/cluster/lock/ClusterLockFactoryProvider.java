/*
 * Supplies the ClusterLockFactory from which cluster locks are obtained.
 */
package com.fr.cluster.lock;

public interface ClusterLockFactoryProvider {

    ClusterLockFactory createFactory();
}
