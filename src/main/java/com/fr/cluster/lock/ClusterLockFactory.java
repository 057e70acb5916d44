package com.fr.cluster.lock;

/**
 * 分布式锁的工厂接口
 */
public interface ClusterLockFactory {

    /**
     * 根据用户自定义对象获取工厂生成的锁
     * @param object
     * 用户指定对象
     * @return
     * 返回锁
     */
    ClusterLock get(Object object);

    /**
     * 根据用户指定类获取锁
     * @param clazz
     * 用户指定类
     * @return
     * 锁
     */
    ClusterLock get(Class<?> clazz);

    /**
     * 根据用户指定名字生成对应出来的锁
     * @param name
     * 用户指定名字
     * @return
     * 返回锁
     */
    ClusterLock get(String name);

    /**
     * 清除当前机器所有锁
     */
    void clear();

    /**
     * Returns a textual description of the lock state.
     */
    String dump();

    /**
     * Releases the locks held by the current machine.
     */
    void releaseLocks();


}
