/*
 * Keeps listeners in a static map from event to an ordered entry list. Each change under LOCK
 * replaces the list with a new copy. Fire reads a list without locking and calls each entry's
 * filter and listener in that order. AsyncFire runs the same fire on a shared pool that is created
 * on first use. Registration, removal and dispatch all meet only in that map.
 */
package com.fr.event;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.lifecycle.FineLifecycleFatalError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 进程内的事件分发中心。
 * <p>
 * 监听器按事件登记，事件按equals/hashCode匹配；触发时依次通知该事件的监听器，
 * 顺序为优先级从小到大，优先级相同的按注册顺序。某个监听器抛出的异常只记录日志，不影响其他监听器；
 * 只有{@link FineLifecycleFatalError}会继续向外抛出。
 */
public class EventDispatcher {

    /**
     * Lists stored here are never changed after they are put, so readers in fire can iterate them
     * without locking.
     */
    private static final Map<Event, List<ListenerEntry>> LISTENERS = new ConcurrentHashMap<Event, List<ListenerEntry>>();

    /**
     * Serializes all registry writes and the one-time creation of the async pool.
     */
    private static final Object LOCK = new Object();

    private static volatile ExecutorService asyncExecutor;

    private EventDispatcher() {
    }

    /**
     * 监听事件
     *
     * @param event    事件
     * @param listener 监听器
     */
    public static <T> void listen(Event<T> event, Listener<T> listener) {
        // No filter, so every parameter is delivered.
        listen(event, listener, null);
    }

    /**
     * 用同一个监听器监听多个事件
     *
     * @param events   事件
     * @param listener 监听器
     */
    public static <T> void listen(Event<T>[] events, Listener<T> listener) {
        // A null array is ignored. Each event in it is registered separately, with no filter.
        if (events == null) {
            return;
        }
        for (Event<T> event : events) {
            listen(event, listener, null);
        }
    }

    /**
     * 监听事件，只有事件参数被过滤器接受时才通知监听器
     *
     * @param event    事件
     * @param listener 监听器
     * @param filter   参数过滤器，为null时不过滤
     */
    public static <T> void listen(Event<T> event, Listener<T> listener, Filter<T> filter) {
        // A null event or listener is ignored instead of throwing.
        if (event == null || listener == null) {
            return;
        }
        // The read, copy and put must happen under the lock, or two concurrent registrations on
        // the same event could each copy the old list and one would be lost.
        synchronized (LOCK) {
            List<ListenerEntry> old = LISTENERS.get(event);
            List<ListenerEntry> entries = old == null ? new ArrayList<ListenerEntry>() : new ArrayList<ListenerEntry>(old);
            ListenerEntry entry = new ListenerEntry(listener, filter);
            // 插入到第一个优先级更大的监听器之前，保持稳定的顺序
            int index = entries.size();
            // Finds the first entry with a strictly greater priority. With priorities [1, 1, 3], a
            // new 1 goes in at index 2, giving [1, 1, new, 3], and a new 0 goes in at index 0.
            // Registering the same listener twice adds two entries.
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).listener.getPriority() > listener.getPriority()) {
                    index = i;
                    break;
                }
            }
            entries.add(index, entry);
            // The new list replaces the old one, so a fire already running keeps iterating its own
            // snapshot and does not see this entry.
            LISTENERS.put(event, entries);
        }
    }

    /**
     * 把监听器从它监听的所有事件上移除
     *
     * @param listener 监听器
     */
    public static void stopListen(Listener listener) {
        if (listener == null) {
            return;
        }
        synchronized (LOCK) {
            for (Map.Entry<Event, List<ListenerEntry>> item : LISTENERS.entrySet()) {
                // Works on a copy for the same copy-on-write reason. Changing the map while
                // iterating is allowed because ConcurrentHashMap iterators tolerate concurrent
                // change.
                List<ListenerEntry> entries = new ArrayList<ListenerEntry>(item.getValue());
                boolean removed = false;
                for (int i = entries.size() - 1; i >= 0; i--) {
                    // Matching is by identity, so an equal but different listener object is not
                    // removed. Every entry of this listener, including duplicates, is dropped.
                    if (entries.get(i).listener == listener) {
                        entries.remove(i);
                        removed = true;
                    }
                }
                if (!removed) {
                    continue;
                }
                // Events left with no listeners are removed from the map entirely, so fire returns
                // at the null check.
                if (entries.isEmpty()) {
                    LISTENERS.remove(item.getKey());
                } else {
                    LISTENERS.put(item.getKey(), entries);
                }
            }
        }
    }

    /**
     * 同步触发没有参数的事件，监听器在当前线程执行完后才返回
     *
     * @param event 事件
     */
    public static void fire(Event event) {
        fire(event, null);
    }

    /**
     * 同步触发事件，监听器在当前线程执行完后才返回
     *
     * @param event 事件
     * @param param 事件参数
     */
    @SuppressWarnings("unchecked")
    public static void fire(Event event, Object param) {
        if (event == null) {
            return;
        }
        // Lookup uses the event's equals and hashCode, so an event object only matches listeners
        // registered with an equal event.
        List<ListenerEntry> entries = LISTENERS.get(event);
        if (entries == null) {
            return;
        }
        // 注册表是写时复制的，这里拿到的是一个不会再变化的快照
        for (ListenerEntry entry : entries) {
            try {
                // A null filter accepts everything. An exception thrown by a filter is handled the
                // same way as one thrown by the listener.
                if (entry.filter == null || entry.filter.accept(param)) {
                    entry.listener.on(event, param);
                }
            } catch (FineLifecycleFatalError e) {
                // 致命错误要终止启动，不能在这里吞掉
                throw e;
            } catch (Throwable e) {
                // Any other Throwable, including other Errors, is only logged, and the next
                // listener is still called.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 异步触发没有参数的事件，立即返回
     *
     * @param event 事件
     */
    public static void asyncFire(Event event) {
        asyncFire(event, null);
    }

    /**
     * 异步触发事件，立即返回，监听器在分发线程中执行
     *
     * @param event 事件
     * @param param 事件参数
     */
    public static void asyncFire(final Event event, final Object param) {
        if (event == null) {
            return;
        }
        // Every call creates its own task. Ordering between two asyncFire calls is not guaranteed,
        // because the pool has several threads. A FineLifecycleFatalError thrown by a listener
        // ends only that task and never reaches the caller.
        getAsyncExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fire(event, param);
            }
        });
    }

    /**
     * Double-checked creation. The volatile field lets the check outside the lock see a fully
     * built executor.
     */
    private static ExecutorService getAsyncExecutor() {
        if (asyncExecutor == null) {
            synchronized (LOCK) {
                if (asyncExecutor == null) {
                    // At least two threads. One processor gives 2, and eight processors give 8.
                    int size = Math.max(2, Runtime.getRuntime().availableProcessors());
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("EventDispatcher", true));
                    // With an unbounded queue the pool never grows past its core size. Letting
                    // core threads time out allows it to drop to zero threads after 60 idle
                    // seconds.
                    executor.allowCoreThreadTimeOut(true);
                    asyncExecutor = executor;
                }
            }
        }
        return asyncExecutor;
    }

    /**
     * Pairs a listener with its optional filter. Entries are never modified once they are in the
     * registry.
     */
    private static class ListenerEntry {
        private final Listener listener;
        private final Filter filter;

        private ListenerEntry(Listener listener, Filter filter) {
            this.listener = listener;
            this.filter = filter;
        }
    }
}
