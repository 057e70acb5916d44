/*
 * Brackets the subclass's executeStart and executeStop with Before and After events, guarded by
 * the running and failed flags. Listeners registered through once are stored per event and removed
 * as a batch when that event fires, so each one runs at most once. start and stop lock the
 * instance, while the listener map has its own lock.
 */
package com.fr.stable.lifecycle;

import com.fr.log.FineLoggerFactory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 生命周期的骨架实现，子类只需要实现真正的启动和停止逻辑。
 * <p>
 * 已经启动时再次start不做任何事情；没有启动时stop也不做任何事情，
 * 但启动中途失败后仍然可以stop，以便释放已经获得的资源。
 * 通过{@link #once(LifecycleEvent, LifecycleListener)}注册的监听器在对应事件下一次发生时执行一次。
 */
public abstract class AbstractLifecycle implements Lifecycle {

    /**
     * EnumMap is not thread-safe, so every access to it is synchronized on the map.
     */
    private final Map<LifecycleEvent, List<LifecycleListener>> onceListeners = new EnumMap<LifecycleEvent, List<LifecycleListener>>(LifecycleEvent.class);

    private volatile boolean running = false;

    /**
     * 启动失败后为true，允许随后的stop做清理
     */
    private volatile boolean failed = false;

    @Override
    public synchronized void start() {
        if (running) {
            return;
        }
        fireOnce(LifecycleEvent.BeforeStart);
        // failed is set before executeStart, so if that call throws, failed stays true and running
        // stays false, which lets stop still run. AfterStart is then never fired, while the
        // BeforeStart listeners have already been used up.
        failed = true;
        executeStart();
        failed = false;
        running = true;
        fireOnce(LifecycleEvent.AfterStart);
    }

    @Override
    public synchronized void stop() {
        if (!running && !failed) {
            return;
        }
        fireOnce(LifecycleEvent.BeforeStop);
        // The finally block resets both flags even when executeStop throws, and in that case the
        // exception propagates while the AfterStop listeners stay registered.
        try {
            executeStop();
        } finally {
            running = false;
            failed = false;
        }
        fireOnce(LifecycleEvent.AfterStop);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public Lifecycle once(LifecycleEvent event, LifecycleListener listener) {
        if (event != null && listener != null) {
            synchronized (onceListeners) {
                List<LifecycleListener> listeners = onceListeners.get(event);
                if (listeners == null) {
                    listeners = new ArrayList<LifecycleListener>();
                    onceListeners.put(event, listeners);
                }
                listeners.add(listener);
            }
        }
        return this;
    }

    /**
     * 执行并清除某个事件上的一次性监听器，单个监听器的异常只记录日志
     */
    private void fireOnce(LifecycleEvent event) {
        List<LifecycleListener> listeners;
        synchronized (onceListeners) {
            // The list is removed under the lock and run outside it, so a listener that calls once
            // for the same event starts a new list, which only runs the next time that event
            // fires.
            listeners = onceListeners.remove(event);
        }
        if (listeners == null) {
            return;
        }
        for (LifecycleListener listener : listeners) {
            try {
                listener.on();
            } catch (FineLifecycleFatalError e) {
                // A fatal error ends the loop and propagates to start or stop, and the listeners
                // left in this batch, already removed from the map, never run.
                throw e;
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 真正的启动逻辑
     */
    protected abstract void executeStart();

    /**
     * 真正的停止逻辑
     */
    protected abstract void executeStop();
}
