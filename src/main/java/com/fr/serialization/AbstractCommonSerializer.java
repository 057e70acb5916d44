package com.fr.serialization;

/**
 * 通用序列化器的基类
 * Two serializers of the same class are taken as the same serializer, so the same kind registered
 * twice is used once.
 *
 * @param <T> 序列化对象的类型
 */
public abstract class AbstractCommonSerializer<T> implements CommonSerializer<T> {

    @Override
    public boolean equals(Object obj) {
        // Exact class match rather than instanceof, so a subclass counts as a different
        // serializer.
        return obj != null && obj.getClass() == this.getClass();
    }

    @Override
    public int hashCode() {
        // Depends only on the class, matching equals.
        return this.getClass().getName().hashCode();
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }
}
