package com.fr.decorate;

/**
 * 对象装饰器
 */
public class ObjectDecorator<V,T> {

    /**
     * 被装饰对象
     */
    private V target;

    /**
     * 装饰对象
     */
    private T bean;

    /**
     * 构建实例
     * 
     * @param target  被装饰对象
     * @param bean 装饰对象
     * @param <V> 被装饰对象类型
     * @param <T> 装饰对象类型
     * @return 装饰器实例
     */
    public static <V,T> ObjectDecorator build(V target, T  bean){
        // The raw return type means callers get unchecked target and bean types.
        return new ObjectDecorator<V,T>().target(target).bean(bean);
    }

    public V getTarget() {
        return target;
    }

    private ObjectDecorator<V,T> target(V target) {
        this.target = target;
        return this;
    }

    public T getBean() {
        return bean;
    }

    private ObjectDecorator<V,T> bean(T bean) {
        this.bean = bean;
        return this;
    }
}
