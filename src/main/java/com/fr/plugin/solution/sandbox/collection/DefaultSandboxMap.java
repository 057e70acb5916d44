/*
 * Thread-safe Map over a ConcurrentHashMap in which the tracked elements are the keys. A put made
 * for a plugin stores the entry and registers the key with addWriteLockTask, so undoing that
 * plugin removes the key. createDetector decides attribution and may be overridden to decide per
 * key. Puts with no plugin skip ids entirely. remove and clear drop the id pairs first, which
 * disarms pending undo tasks.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.solution.sandbox.PluginCallDetector;
import com.fr.plugin.solution.sandbox.PluginInfluenceDetector;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认的沙箱map 自由定制修改方法
 *
 */
class DefaultSandboxMap<K, V> extends AbstractSandboxCollection<K> implements Map<K, V> {

    // 实际索引结构的存储
    private final Map<K, V> availableMap;

    DefaultSandboxMap() {
        super();
        this.availableMap = new ConcurrentHashMap<K, V>();
    }

    DefaultSandboxMap(Map<K, V> targetMap) {
        super();
        // Copying into a ConcurrentHashMap throws NullPointerException for a null map or any null
        // key or value; the copied entries get no ids.
        this.availableMap = new ConcurrentHashMap<K, V>();
        this.availableMap.putAll(targetMap);
    }


    /**
     * 通过key添加和修改元素
     * @param key 键
     * @param value 值
     * @param detector 插件探测器
     * @return value
     */
    private V put(final K key, final V value, final PluginInfluenceDetector detector) {
        // 对当前在写线程的资源进行探测
        if (!detector.hasPluginInfluence()) {
            // 此时value添加进入集合是无痕的 也就是执行完成后集合元素相比执行前没有自动添加或删除操作
            return this.putToAvailableMap(key, value);
        }
        // 有插件影响
        safeLock(writeLock, new AbstractSandboxLockExecutor<Void>() {
            @Override
            public Void execute() {
                PluginContext context = detector.getDirectContext();
                // If a plugin is detected but gives no context, nothing is stored.
                if (context != null) {
                    // 添加
                    putToAvailableMap(key, value);
                    // 添加元素移除锁任务栈
                    addWriteLockTask(key, context);

                }
                return null;
            }
        });
        // This path returns the new value, while the path with no plugin returns the previous one.
        // Putting an existing key gives it a new id, so only the latest plugin's undo removes it.
        return value;
    }

    /**
     * Only the read lock is taken, so puts with no plugin may run at the same time while
     * ConcurrentHashMap keeps them consistent. From the plugin path the thread already holds the
     * write lock, and ReentrantReadWriteLock lets it also take the read lock.
     */
    private V putToAvailableMap(final K key, final V value) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<V>() {
            @Override
            public V execute() {
                return availableMap.put(key, value);
            }
        });
    }


    @Override
    public V put(K key, V value) {
        // 获取插件探测器
        PluginInfluenceDetector detector = createDetector(key);

        return put(key, value, detector);
    }

    @Override
    public void putAll(final Map<? extends K, ? extends V> m) {
        // 这里的插件探测器也做好细粒度的定制
        safeLock(writeLock, new AbstractSandboxLockExecutor<Void>() {
            @Override
            public Void execute() {
                // The detector is built per entry with its key, so a subclass that decides by key
                // can attribute each entry separately here.
                Set<? extends Entry<? extends K, ? extends V>> entries = m.entrySet();
                for (Entry<? extends K, ? extends V> entry : entries) {
                    PluginInfluenceDetector detector = createDetector(entry.getKey());
                    put(entry.getKey(), entry.getValue(), detector);
                }
                return null;
            }
        });
    }

    @Override
    public V remove(final Object key) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<V>() {
            @Override
            public V execute() {
                // The pair is dropped first, which stops the key's undo task even if no entry
                // exists.
                removePair((K)key);
                return availableMap.remove(key);
            }
        });
    }

    @Override
    protected void innerRemove(Object target) {
        remove(target);
    }

    @Override
    public void clear() {
        safeLock(writeLock, new AbstractSandboxLockExecutor<Void>() {
            @Override
            public Void execute() {
                // Clearing the pairs makes every pending undo task for this map find nothing.
                clearPairs();
                availableMap.clear();
                return null;
            }
        });
    }

    @Override
    public int size() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return availableMap.size();
            }
        });
    }

    @Override
    public boolean isEmpty() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return availableMap.isEmpty();
            }
        });
    }

    @Override
    public boolean containsKey(final Object key) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return availableMap.containsKey(key);
            }
        });
    }

    @Override
    public boolean containsValue(final Object value) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return availableMap.containsValue(value);
            }
        });
    }

    @Override
    public V get(final Object key) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<V>() {
            @Override
            public V execute() {
                // 这里可能会变成多线程操作不安全的，因为当存在值时候直接拿到需求的key对应的值
                // 但是如果当前插件正准备踢出key的对应值，而此时get操作获取到值此操作随时结束，那么此时
                // 就出现了问题拿到了”有脏数据“的结果（插件已移除这个元素
                // 目前，扔给使用者，由使用者更精细化的控制
                return availableMap.get(key);
            }
        });
    }

    @Override
    public Set<K> keySet() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Set<K>>() {
            @Override
            public Set<K> execute() {
                // keySet, values and entrySet return live views of availableMap, so the read lock
                // covers only obtaining them, not their later use.
                return availableMap.keySet();
            }
        });

    }

    @Override
    public Collection<V> values() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Collection<V>>() {
            @Override
            public Collection<V> execute() {
                return availableMap.values();
            }
        });
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Set<Entry<K, V>>>() {
            @Override
            public Set<Entry<K, V>> execute() {
                return availableMap.entrySet();
            }
        });
    }


    /**
     * 创建插件探测器 子类可覆盖
     * @return 插件探测器
     * @param key 键
     */
    protected PluginInfluenceDetector createDetector(K key) {
        // The key is ignored here and detection relies on the call itself; ClassLoaderSandboxMap
        // overrides this to decide by key.
        return PluginCallDetector.create();
    }
}
