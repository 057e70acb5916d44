/*
 * Singleton that registers plugin listeners with the shared EventDispatcher and also keeps its own
 * set of them. The set exists so that onServletStop can find every ServletContextScope listener
 * and unregister it in one pass. Registration and removal synchronize on this instance, so the set
 * and the dispatcher are changed together.
 */
package com.fr.plugin.observer;

import com.fr.event.EventDispatcher;
import com.fr.plugin.manage.PluginFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * 插件监听器的注册器，插件监听器会统一注册到这里<br/>
 *
 *
 */
public class PluginListenerRegistration {

    private static final PluginListenerRegistration INSTANCE = new PluginListenerRegistration();

    /**
     * A HashSet, so a listener registered for several event types appears here once and one
     * stopListen removes it from the set.
     */
    private final Set<PluginEventListener> listeners = new HashSet<PluginEventListener>();

    /**
     * Not synchronized itself, but clearListenersByScope is, so the scan and removals still run
     * under this instance's lock.
     */
    public void onServletStop(){

        clearListenersByScope(PluginListenerScope.ServletContextScope);
    }

    private synchronized void clearListenersByScope(PluginListenerScope scope){

        // Matches are collected first because stopListen removes from listeners, and removing
        // during the for-each over that set would throw ConcurrentModificationException.
        Set<PluginEventListener> needClear = new HashSet<PluginEventListener>();

        for (PluginEventListener eventListener : listeners) {

            // Identity comparison works because scopes are enum constants.
            if (eventListener.getScope() == scope){
                needClear.add(eventListener);
            }
        }

        for (PluginEventListener eventListener : needClear) {
            stopListen(eventListener);
        }
    }

    private PluginListenerRegistration() {
    }

    /**
     * 获取实例
     */
    public static PluginListenerRegistration getInstance() {
        return INSTANCE;
    }

    /**
     * 注册插件监听器
     */
    public synchronized void listen(PluginEventType type, PluginEventListener listener) {
        listen(type, listener, null);
    }

    /**
     * 注册监听插件运行状态变更的监听器，同时监听AfterRun和AfterStop
     *
     * @param listener 监听
     */
    public synchronized void listenRunningChanged(PluginEventListener listener) {
        listenRunningChanged(listener, null);
    }

    /**
     * The same listener object is registered for both AfterRun and AfterStop with the same filter,
     * so it must check getEventType to tell starts from stops.
     */
    public synchronized void listenRunningChanged(PluginEventListener listener, PluginFilter filter) {
        listen(PluginEventType.AfterRun, listener, filter);
        listen(PluginEventType.AfterStop, listener, filter);
    }

    /**
     * 同{@link #listen(PluginEventType, PluginEventListener)}
     */
    public synchronized void listen(PluginEventType type, PluginEventListener listener, PluginFilter filter) {
        // The filter is passed through as given, including null from the shorter overloads.
        EventDispatcher.listen(type, listener, filter);
        listeners.add(listener);
    }

    /**
     * 停止并反注册插件监听器
     */
    public synchronized void stopListen(PluginEventListener listener) {
        listeners.remove(listener);
        EventDispatcher.stopListen(listener);
    }
}
