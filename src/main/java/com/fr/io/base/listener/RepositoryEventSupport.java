/*
 * Keeps listeners in registration order and broadcasts repository lifecycle events to them. Each
 * fireBeforeX method calls the matching before hook, and each fireX method calls the matching
 * after hook, on every listener in turn. An exception thrown by a listener propagates, so the
 * listeners after it are not called for that event.
 */
package com.fr.io.base.listener;

import java.util.LinkedList;
import java.util.List;

/**
 * 支持处理仓库事件
 */
public class RepositoryEventSupport {
    private List<RepositoryEventListener> listeners;

    public RepositoryEventSupport() {
        this.listeners = new LinkedList<RepositoryEventListener>();
    }

    /**
     * 添加监听器
     *
     * @param listener 监听器
     */
    public void addListener(RepositoryEventListener listener) {
        // Duplicates are allowed, so a listener added twice is notified twice per event, and
        // removeListener drops only the first occurrence.
        listeners.add(listener);
    }

    /**
     * 移除监听器
     *
     * @param listener 监听器
     */
    public void removeListener(RepositoryEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * 获取当前实例下的所有监听器
     *
     * @return 监听器数组
     */
    public List<RepositoryEventListener> getListeners() {
        // Returns the internal list itself, so changes made through it change which listeners are
        // notified.
        return listeners;
    }

    public void fireMasked() {
        // Listeners must not be added or removed from inside a callback, because the for-each
        // iterator over the list would then throw ConcurrentModificationException.
        for (RepositoryEventListener listener : listeners) {
            listener.afterMasked();
        }
    }

    public void fireSwitched() {
        for (RepositoryEventListener listener : listeners) {
            listener.afterSwitched();
        }
    }

    public void fireAttached() {
        for (RepositoryEventListener listener : listeners) {
            listener.afterAttached();
        }
    }

    public void fireOffered() {
        for (RepositoryEventListener listener : listeners) {
            listener.afterOffered();
        }
    }

    public void fireDiscarded() {
        for (RepositoryEventListener listener : listeners) {
            listener.afterDiscarded();
        }
    }

    public void fireBeforeMasked() {
        for (RepositoryEventListener listener : listeners) {
            listener.beforeMasked();
        }
    }

    public void fireBeforeSwitched() {
        for (RepositoryEventListener listener : listeners) {
            listener.beforeSwitched();
        }
    }

    public void fireBeforeAttached() {
        for (RepositoryEventListener listener : listeners) {
            listener.beforeAttached();
        }
    }

    public void fireBeforeOffered() {
        for (RepositoryEventListener listener : listeners) {
            listener.beforeOffered();
        }
    }

    public void fireBeforeDiscarded() {
        for (RepositoryEventListener listener : listeners) {
            listener.beforeDiscarded();
        }
    }
}
