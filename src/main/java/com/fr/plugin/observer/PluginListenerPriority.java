/*
 * Named integer priorities for plugin listeners; PluginEventListener converts them with getInt
 * before passing the number to its Listener superclass.
 */
package com.fr.plugin.observer;

/**
 * 插件监听器的优先级<br/>
 * 定义规范：0~100属于插件容器使用，100~200属于FR使用，200~300属于第三方
 *  由于优先级类型是整数，所以尽可能保持插件容器通用，不要无端增加常用类型<br/>
 */
public enum PluginListenerPriority {

    /**
     * StableFactory and Services share the value 100, so choosing either gives the same priority.
     */
    StableFactory(100),
    Services(100),
    FsPlate(200),
    InnerMonitor(300);

    private final int priority;

    PluginListenerPriority(int priority) {
        this.priority = priority;
    }

    public int getInt() {
        return priority;
    }
}
