/*
 * Thread-safe List backed by an ArrayList: every read runs under the read lock and every write
 * under the write lock, both through safeLock. add and set build a plugin detector from the
 * current call. Additions with no plugin go straight into the list, while additions made for a
 * plugin are also registered with addWriteLockTask, so that plugin's undo removes them. Removal
 * and clear also drop the id pairs, which stops pending undo tasks. iterator and listIterator work
 * on copies, while subList returns a live view.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.solution.sandbox.PluginCallDetector;
import com.fr.plugin.solution.sandbox.PluginInfluenceDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 默认的沙箱list 作为不关心元素具体含义的list集合使用
 *
 */
class DefaultSandboxList<E> extends AbstractSandboxCollection<E> implements List<E> {

    private final List<E> innerList;

    /**
     * Initial elements go straight into the list without ids, so no plugin is tied to them.
     */
    DefaultSandboxList(E ...t) {
        super();
        this.innerList = new ArrayList<>();
        this.innerList.addAll(Arrays.asList(t));
    }

    DefaultSandboxList() {
        super();
        this.innerList = new ArrayList<>();
    }

    // 实际的添加工作
    private boolean add(final E e, final PluginInfluenceDetector detector) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                // Without plugin influence the element gets no id and stays until it is removed
                // explicitly.
                if (!detector.hasPluginInfluence()) {
                    // 无插件来源 直接添加
                    return innerList.add(e);
                }
                // 有插件来源
                PluginContext context = detector.getDirectContext();
                // The element is stored before its undo task is registered, so the task can find
                // it. If a plugin is detected but gives no context, nothing is added, yet true is
                // still returned.
                if (context != null) {
                    // 添加
                    addToInner(e);
                    // 添加元素移除锁任务栈
                    addWriteLockTask(e, context);
                }
                return true;
            }
        });
    }

    /**
     * Backs add at an index.
     */
    private E add(final int index, final E element, final PluginInfluenceDetector detector) {
        // This returns the inserted element instead of a flag, and the result of safeLock is not
        // used.
        safeLock(writeLock, new AbstractSandboxLockExecutor<Void>() {
            @Override
            public Void execute() {
                if (!detector.hasPluginInfluence()) {
                    // 无插件来源 直接插入
                    addToInner(index, element);
                    return null;
                }
                PluginContext context = detector.getDirectContext();
                if (context != null) {
                    // 添加
                    addToInner(index, element);
                    // 添加元素移除锁任务栈
                    addWriteLockTask(element, context);
                }
                return null;
            }
        });
        return element;
    }

    @Override
    public E remove(final int index) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<E>() {
            @Override
            public E execute() {
                // A bad index makes List.remove throw IndexOutOfBoundsException, which safeLock
                // logs before returning null.
                E e = innerList.remove(index);
                // The pair is dropped by equality, so an equal element still in the list loses its
                // id as well.
                removePair(e);
                return e;
            }
        });
    }

    @Override
    public boolean remove(final Object o) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                // The pair is dropped before the list changes, and only the first equal element is
                // removed from the list.
                removePair((E) o);
                return innerList.remove(o);
            }
        });
    }

    @Override
    protected void innerRemove(Object target) {
        // target is typed Object, so this resolves to remove(Object) and never to remove(int),
        // even for Integer elements; the write lock held by the undo task is re-entered.
        remove(target);
    }

    @Override
    public boolean removeAll(final Collection<?> c) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                // A null collection does nothing. Each element removes only its first occurrence,
                // and true is returned whether or not anything changed.
                if (c != null) {
                    Iterator<?> iterator = c.iterator();
                    while (iterator.hasNext()) {
                        remove(iterator.next());
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void clear() {
        safeLock(writeLock, new AbstractSandboxLockExecutor<Object>() {
            @Override
            public Object execute() {
                // Clearing the pairs makes every pending undo task for this list find nothing.
                DefaultSandboxList.this.clearPairs();
                innerList.clear();
                return null;
            }
        });

    }

    private void addToInner(E e) {
        this.innerList.add(e);
    }

    private void addToInner(int index, E e) {
        innerList.add(index, e);
    }

    @Override
    public boolean add(E e) {
        // 创建插件探测器
        PluginInfluenceDetector detector = PluginCallDetector.create();

        return add(e, detector);
    }

    @Override
    public int size() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return innerList.size();
            }
        });
    }

    @Override
    public boolean isEmpty() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerList.isEmpty();
            }
        });
    }

    @Override
    public boolean contains(final Object o) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerList.contains(o);
            }
        });
    }

    @Override
    public Iterator<E> iterator() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Iterator<E>>() {
            @Override
            public Iterator<E> execute() {
                // A copy is returned, so iteration runs outside the lock and does not see later
                // changes; Iterator.remove changes only the copy.
                return new LinkedList<E>(innerList).iterator();
            }
        });
    }

    @Override
    public Object[] toArray() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Object[]>() {
            @Override
            public Object[] execute() {
                return innerList.toArray();
            }
        });
    }

    @Override
    public <T> T[] toArray(final T[] a) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<T[]>() {
            @Override
            public T[] execute() {
                return innerList.toArray(a);
            }
        });
    }

    @Override
    public boolean containsAll(final Collection<?> c) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                return innerList.containsAll(c);
            }
        });
    }

    @Override
    public boolean addAll(final Collection<? extends E> c) {
        return safeLock(writeLock, new AbstractSandboxLockExecutor<Boolean>() {
            @Override
            public Boolean execute() {
                if (c == null) {
                    return false;
                }
                // 单次创造探测器 然后重复使用
                PluginInfluenceDetector detector = PluginCallDetector.create();
                Iterator<? extends E> iterator = c.iterator();
                while (iterator.hasNext()) {
                    add(iterator.next(), detector);
                }
                return true;
            }
        });
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        // Indexed bulk insertion is unsupported and throws before any lock is taken.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        // retainAll is unsupported and throws before any lock is taken.
        throw new UnsupportedOperationException();
    }

    @Override
    public E get(final int index) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<E>() {
            @Override
            public E execute() {
                return innerList.get(index);
            }
        });
    }

    @Override
    public E set(final int index, final E element) {
        // The detector is built before locking, from the calling thread.
        PluginInfluenceDetector detector = PluginCallDetector.create();
        if (!detector.hasPluginInfluence()) {
            return safeLock(writeLock, new AbstractSandboxLockExecutor<E>() {
                @Override
                public E execute() {
                    // In this path the replaced element's id pair is left in place.
                    return innerList.set(index, element);
                }
            });
        }
        return safeLock(writeLock, new AbstractSandboxLockExecutor<E>() {
            @Override
            public E execute() {
                PluginContext context = detector.getDirectContext();
                E old = null;
                // If a plugin is detected but gives no context, nothing is replaced and null is
                // returned.
                if (context != null) {
                    // The replaced element loses its id as in remove, so an undo task of the
                    // plugin that added it finds nothing.
                    old = innerList.set(index, element);
                    removePair(old);
                    // 添加元素移除锁任务栈
                    addWriteLockTask(element, context);
                }
                return old;
            }
        });
    }

    @Override
    public void add(int index, E element) {
        PluginInfluenceDetector detector = PluginCallDetector.create();
        add(index, element, detector);

    }

    @Override
    public int indexOf(final Object o) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return innerList.indexOf(o);
            }
        });
    }

    @Override
    public int lastIndexOf(final Object o) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<Integer>() {
            @Override
            public Integer execute() {
                return innerList.lastIndexOf(o);
            }
        });
    }

    @Override
    public ListIterator<E> listIterator() {
        return safeLock(readLock, new AbstractSandboxLockExecutor<ListIterator<E>>() {
            @Override
            public ListIterator<E> execute() {
                // Copied like iterator(), so changes made through this ListIterator never reach
                // the list.
                return new ArrayList<E>(innerList).listIterator();
            }
        });
    }

    @Override
    public ListIterator<E> listIterator(final int index) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<ListIterator<E>>() {
            @Override
            public ListIterator<E> execute() {
                return new ArrayList<E>(innerList).listIterator(index);
            }
        });
    }

    @Override
    public List<E> subList(final int fromIndex, final int toIndex) {
        return safeLock(readLock, new AbstractSandboxLockExecutor<List<E>>() {
            @Override
            public List<E> execute() {
                // This returns a view backed by innerList, so reads and writes through it happen
                // outside the lock and skip id tracking.
                return innerList.subList(fromIndex, toIndex);
            }
        });
    }
}
