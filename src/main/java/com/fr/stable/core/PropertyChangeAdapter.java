package com.fr.stable.core;

/**
 * 属性变化监听器的实现类，所有的变化方法体为空。
 */
public abstract class PropertyChangeAdapter<T> implements PropertyChangeListener<T> {

    /**
     * 当属性发生变化时激活此方法。
     */
    public void propertyChange() {
    }

    /**
     * 当属性值发生变化时激活此方法。
     * @param event 属性变化事件
     */
    public void propertyChange(final T event) {
    }

    /**
     * 当属性值发生变化时激活此方法
     * @param event 属性变化事件
     */
    public void propertyChange(final T... event) {
    }
}
