package com.fr.serialization;

/**
 * 通用序列化器，注册在 {@link CommonSerializerKey#KEY} 下
 * A serializer that says itself which objects it takes; {@link SerializerSummary} picks the first
 * one that accepts an object.
 *
 * @param <T> 序列化对象的类型
 */
public interface CommonSerializer<T> extends Serializer<T> {

    /**
     * 是否能序列化该对象
     *
     * @param o 对象
     * @return 能处理则返回true
     */
    boolean accept(Object o);
}
