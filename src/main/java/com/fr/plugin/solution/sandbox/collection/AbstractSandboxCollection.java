/*
 * Keeps a two-way map between each tracked element and a numeric id, and ties writes made on
 * behalf of a plugin to undo tasks registered on that plugin's context. Subclasses call
 * addWriteLockTask while holding the write lock, after storing an element. It gives the element a
 * fresh id and registers a RemoveTask whose undo, under the write lock, removes the element only
 * if that id still maps to it. Replacing, removing or clearing pairs therefore disarms older undo
 * tasks. safeLock wraps every locked step, logging failures and returning null.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 抽象的沙箱集合 实际集合功能目前封装 所有关于调用源信息的信息处理在这里完成
 *
 */
abstract class AbstractSandboxCollection<E> {

    // 存储键值对应的关联关系
    private final Map<Long, E> map;
    /**
     * Inverse of map, keyed by the element's equals and hashCode, so equal elements share one id
     * entry.
     */
    private final Map<E, Long> inverseMap;
    // id生成器
    private AtomicLong idGenerator;
    // 读写锁
    private ReentrantReadWriteLock lockGroup;
    // 写锁
    protected ReentrantReadWriteLock.WriteLock writeLock;
    // 读锁
    protected ReentrantReadWriteLock.ReadLock readLock;


    AbstractSandboxCollection() {
        // 初始化数据状态
        this.map = new ConcurrentHashMap<>();
        this.inverseMap = new ConcurrentHashMap<>();
        // Ids start at 1 because incrementAndGet runs before the first use.
        this.idGenerator = new AtomicLong(0);
        this.lockGroup = new ReentrantReadWriteLock();
        this.writeLock = lockGroup.writeLock();
        this.readLock = lockGroup.readLock();
    }

    /**
     * 存储键值对并返回id 如果存在会比较更新并覆盖
     * @param element 元素
     * @return id
     */
    Long comparedAndHandle(E element) {
        // 如果存在调用的id 在map移除对应id信息
        Long id = inverseMap.get(element);
        // Dropping the old id means an undo task that captured it now gets null from getByID and
        // leaves the element alone.
        if (id != null) {
            map.remove(id);
            inverseMap.remove(element);
        }
        // 生成新的id
        long newId = idGenerator.incrementAndGet();
        // 按照上面处理 生成id会情况分为两种 1.刚移除的 2.未加过的
        map.put(newId, element);
        // Example: element A added by plugin P1 gets id 1; added again by P2 it gets id 2, so P1's
        // undo looks up id 1, finds nothing and keeps A, while P2's undo still removes it.
        inverseMap.put(element, newId);
        return newId;
    }

    /**
     * 根据当前元素移除键值对关联 一般时元素移除时触发
     * @param element 元素
     */
    void removePair(E element) {
        // Only the id pair goes here; the element stays in the subclass storage, which the caller
        // removes separately.
        Long id = inverseMap.get(element);
        if (id != null) {
            map.remove(id);
            inverseMap.remove(element);
        }
    }

    /**
     * 根据id 获取e
     * @param id id
     * @return e
     */
    E getByID(long id) {
        return map.get(id);
    }

    /**
     * 清空所有键值对
     */
    void clearPairs() {
        map.clear();
        inverseMap.clear();
    }

    /**
     * 生成元素写锁的内部栈 一般触发点都在写操作里面
     * @param e 元素
     * @param context plugin context
     */
    protected void addWriteLockTask(E e, PluginContext context) {
        // The id is fixed now and captured by the undo task, so the task targets this registration
        // only.
        Long id = comparedAndHandle(e);
        // todo 如果当前元素正处于被某个线程读取 如何防止 read-lock 存在等待踢出任务呢？
        // 比如put操作时候当前元素正处于被某个线程读取
        context.executeRecoverable(new RemoveTask() {
            @Override
            public void undo() {
                // 移除的踢出元素栈
                safeLock(writeLock, new AbstractSandboxLockExecutor<Void>() {
                    @Override
                    public Void execute() {
                        // ReentrantReadWriteLock is reentrant, so innerRemove may take the write
                        // lock again through the subclass remove without blocking.
                        E target = getByID(id);
                        // 如果已经移除了，那么直接放过
                        if (target != null) {
                            // 移除插件对应的元素
                            innerRemove(target);
                        }
                        return null;
                    }
                });
            }

        });
    }

    // 移除的元素是set和list情况下不同的，这里提供内部接口由子类各自实现逻辑
    protected abstract void innerRemove(Object target);

    /**
     * 封装实际锁的工作 执行出错时记录日志并返回null
     */
    protected <T> T safeLock(Lock lock, AbstractSandboxLockExecutor<T> executor) {
        // Exceptions from the executor are logged and turned into a null result, and the lock is
        // released in finally either way.
        try {
            lock.lock();
            return executor.execute();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("sandbox occurs some errors , please check it", e);
            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Callback that safeLock runs while the lock is held; execute takes no arguments, so inputs
     * come from captured final variables.
     */
    protected abstract class AbstractSandboxLockExecutor<T> {
        public abstract T execute();
    }
}
