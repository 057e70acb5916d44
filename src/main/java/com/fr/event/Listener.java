package com.fr.event;

/**
 * 事件监听器，通过{@link EventDispatcher#listen(Event, Listener)}注册。
 * <p>
 * 同一个事件的多个监听器按优先级从小到大依次执行，优先级相同的按注册顺序执行。
 *
 * @param <T> 事件参数的类型
 */
public abstract class Listener<T> {

    /**
     * Fixed at construction. The dispatcher reads it only when inserting, so the position is
     * decided at registration.
     */
    private final int priority;

    public Listener() {
        this(0);
    }

    /**
     * @param priority 优先级，数值越小越先执行
     */
    public Listener(int priority) {
        this.priority = priority;
    }

    /**
     * 事件触发时调用
     *
     * @param event 触发的事件
     * @param param 事件参数
     */
    public abstract void on(Event event, T param);

    public int getPriority() {
        return priority;
    }
}
