/*
 * Turns a class or an object into a lock name and hands it to the subclass's get(String). Here
 * clear and releaseLocks do nothing and dump returns null.
 */
package com.fr.cluster.engine.core.lock;

import com.fr.cluster.lock.ClusterLock;
import com.fr.cluster.lock.ClusterLockFactory;

/**
 * 锁工厂，提供各个类型锁的创建
 */
public abstract class AbstractLockFactory implements ClusterLockFactory {

    private static final String PREFIX = "__";
    private static final String SINGLETON = "_singleton";

    /**
     * 根据类名创建锁
     *
     * @param clazz clazz
     * @return com.fr.cluster.lock.ClusterLock
     */
    @Override
    public ClusterLock get(Class<?> clazz) {
        assert clazz != null;
        return get(PREFIX + clazz.getName());
    }

    /**
     * 为单例方法创建锁
     *
     * @param o o
     * @return com.fr.cluster.lock.ClusterLock
     */
    @Override
    public ClusterLock get(Object o) {
        assert o != null;
        // An instance of com.a.B maps to "__com.a.B_singleton", which differs from the class lock
        // name "__com.a.B". Every instance of one class gets that same lock.
        return get(PREFIX + o.getClass().getName() + SINGLETON);
    }

    @Override
    public void clear() {

    }

    @Override
    public String dump() {
        return null;
    }

    @Override
    public void releaseLocks() {

    }
}
