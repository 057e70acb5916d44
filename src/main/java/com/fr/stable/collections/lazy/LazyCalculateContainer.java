/*
 * Removes duplicate concurrent computations per key: the first caller for a key installs a
 * FutureTask and runs the creator on its own thread. Callers that arrive while it runs block on
 * that same task.
 */
package com.fr.stable.collections.lazy;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 合并同一个键上的并发计算：同一时刻对同一个键只计算一次，其他请求等待并共享这次的结果。
 * 计算结束后不保留结果，之后的请求会重新计算。
 *
 * @param <V> 值的类型
 */
public class LazyCalculateContainer<V> {

    private final ConcurrentMap<String, FutureTask<V>> calculating = new ConcurrentHashMap<String, FutureTask<V>>();

    /**
     * 取得键对应的值，没有正在进行的计算时用creator计算
     *
     * @param key     键
     * @param creator 计算值的方法
     * @return 计算结果
     * @throws InterruptedException 等待时被中断
     * @throws ExecutionException   计算抛出异常
     */
    public V get(String key, final LazyValueCreator<V> creator) throws InterruptedException, ExecutionException {
        FutureTask<V> task = calculating.get(key);
        if (task == null) {
            FutureTask<V> created = new FutureTask<V>(new Callable<V>() {
                @Override
                public V call() throws Exception {
                    return creator.create();
                }
            });
            // putIfAbsent settles the race between threads that both saw no task: only the thread
            // whose task went in runs it, and the others adopt the winner's task.
            task = calculating.putIfAbsent(key, created);
            if (task == null) {
                task = created;
                try {
                    created.run();
                } finally {
                    // The two-argument remove drops only this task, so a newer task for the key is
                    // left alone. Waiters still holding this task read its finished result.
                    calculating.remove(key, created);
                }
            }
        }
        // An exception from the creator reaches every waiter wrapped in ExecutionException.
        return task.get();
    }
}
