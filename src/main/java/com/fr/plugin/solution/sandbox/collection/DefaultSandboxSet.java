/*
 * A Set that runs each operation under a lock from the parent sandbox collection: readLock for
 * queries, writeLock for changes, with a LinkedHashSet keeping elements in insertion order. When
 * an element is added by a call that comes from a plugin, the element is paired with that plugin's
 * context through addWriteLockTask; remove and clear drop those pairs along with the elements, and
 * innerRemove routes through remove. addAll and removeAll call add and remove while already
 * holding writeLock, so that lock must allow re-entry by the same thread. Iteration works on a
 * copy taken under readLock.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.solution.sandbox.PluginCallDetector;
import com.fr.plugin.solution.sandbox.PluginInfluenceDetector;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 默认的沙箱set 作为不关心元素具体含义的set集合使用, 保持加入的顺序
 *
 */
class DefaultSandboxSet<E> extends AbstractSandboxCollection<E> implements Set<E> {

    /**
     * Insertion-ordered storage; every read and write of it happens inside safeLock.
     */
    private final Set<E> innerSet;

    /**
     * Copies the given elements in order, dropping duplicates; no detector runs here, so none of
     * them is paired with a plugin context.
     */
    DefaultSandboxSet(E... t) {
        super();
        this.innerSet = new LinkedHashSet<>();
        this.innerSet.addAll(Arrays.asList(t));
    }

    DefaultSandboxSet() {
        super();
        this.innerSet = new LinkedHashSet<>();
    }

    // 实际的添加工作
    private boolean add(final E e, final PluginInfluenceDetector detector) {
        // Runs under writeLock; the detector given by the caller decides whether the add is
        // plugin-driven.
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                // A call with no plugin involvement adds the element without any pairing.
                if (!detector.hasPluginInfluence()) {
                    // 无插件来源 直接添加
                    return innerSet.add(e);
                }
                // 有插件来源
                PluginContext context = detector.getDirectContext();
                // A plugin-driven call whose direct context is null is refused: the set is
                // unchanged and false is returned.
                if (context == null) {
                    return false;
                }
                // The pairing below is registered even when the element was already present and
                // added is false, so a duplicate add from a plugin still ties that plugin's
                // context to the element.
                boolean added = innerSet.add(e);
                // 添加元素移除锁任务栈, 插件卸载时移除
                addWriteLockTask(e, context);
                return added;
            }
        });
    }

    /**
     * Creates a fresh detector for each single add, whereas addAll makes one for the whole batch.
     */
    @Override
    public boolean add(E e) {
        // 创建插件探测器
        PluginInfluenceDetector detector = PluginCallDetector.create();
        return add(e, detector);
    }

    @Override
    public boolean remove(final Object o) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                // The pair is dropped before the element itself, both under the same writeLock
                // hold; the cast to E is unchecked because of erasure.
                removePair((E) o);
                return innerSet.remove(o);
            }
        });
    }

    @Override
    protected void innerRemove(Object target) {
        // Delegates to remove, so the element and its pair are dropped under writeLock exactly as
        // in a direct removal.
        remove(target);
    }

    @Override
    public int size() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return innerSet.size();
            }
        });
    }

    @Override
    public boolean isEmpty() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerSet.isEmpty();
            }
        });
    }

    @Override
    public boolean contains(final Object o) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerSet.contains(o);
            }
        });
    }

    @Override
    public Iterator<E> iterator() {
        // The copy is made while readLock is held, so the returned iterator shows the set as it
        // was at that moment; later changes do not affect it and its remove changes only the copy.
        return safeLock(readLock, new AbstractSandboxLockExecutor<Iterator<E>>() {
            @Override
            public Iterator<E> execute() {
                // 遍历副本, 不受之后的修改影响
                return new LinkedHashSet<E>(innerSet).iterator();
            }
        });
    }

    @Override
    public Object[] toArray() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Object[]>() {
            @Override
            public Object[] execute() {
                return innerSet.toArray();
            }
        });
    }

    @Override
    public <T> T[] toArray(final T[] a) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<T[]>() {
            @Override
            public T[] execute() {
                // Per the Set contract, a is filled and returned when it is large enough,
                // otherwise a new array of a's runtime type is made.
                return innerSet.toArray(a);
            }
        });
    }

    @Override
    public boolean containsAll(final Collection<?> c) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerSet.containsAll(c);
            }
        });
    }

    @Override
    public boolean addAll(final Collection<? extends E> c) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                // A null collection gives false rather than an exception.
                if (c == null) {
                    return false;
                }
                // 单次创造探测器 然后重复使用
                PluginInfluenceDetector detector = PluginCallDetector.create();
                boolean changed = false;
                for (E e : c) {
                    // With |=, changed becomes true if any element is newly added; adding [x, y]
                    // when only x is present gives false then true, so the result is true.
                    changed |= add(e, detector);
                }
                return changed;
            }
        });
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        // Any call throws; the set never keeps only the elements of another collection.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(final Collection<?> c) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                boolean changed = false;
                if (c != null) {
                    for (Object o : c) {
                        // Each remove re-enters writeLock; changed is true if at least one element
                        // was present.
                        changed |= remove(o);
                    }
                }
                return changed;
            }
        });
    }

    @Override
    public void clear() {
        safeLock(writeLock, new AbstractSandboxLockExecutor<Object>() {
            @Override
            public Object execute() {
                // Pairs are cleared before the elements, both within one writeLock hold.
                DefaultSandboxSet.this.clearPairs();
                innerSet.clear();
                return null;
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equal to any Set holding the same elements, whatever its order or class, following the
        // Set contract.
        if (!(o instanceof Set)) {
            return false;
        }
        final Set<?> other = (Set<?>) o;
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerSet.equals(other);
            }
        });
    }

    @Override
    public int hashCode() {
        // Equals innerSet's hash, the sum of element hashes, so it agrees with equals against any
        // Set.
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return innerSet.hashCode();
            }
        });
    }
}
