package com.fr.stable.core;

/**
 * 属性变化监听器
 *
 * @param <T> 属性变化事件的类型
 */
public interface PropertyChangeListener<T> {

    /**
     * 当属性发生变化时激活此方法。
     */
    void propertyChange();

    /**
     * 当属性值发生变化时激活此方法。
     *
     * @param event 属性变化事件
     */
    void propertyChange(T event);

    /**
     * 当属性值发生变化时激活此方法
     *
     * @param event 属性变化事件
     */
    void propertyChange(T... event);
}
