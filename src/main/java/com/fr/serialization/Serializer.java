package com.fr.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 序列化器
 * Writes an object to a stream and reads it back. Implementations write to the given stream
 * without closing it.
 *
 * @param <T> 序列化对象的类型
 */
public interface Serializer<T> {

    /**
     * 序列化
     *
     * @param obj          要写出的对象
     * @param outputStream 输出流
     * @throws Exception 写出失败
     */
    void serialize(T obj, OutputStream outputStream) throws Exception;

    /**
     * 反序列化
     *
     * @param inputStream 输入流
     * @return 读入的对象
     * @throws Exception 读入失败
     */
    T deserialize(InputStream inputStream) throws Exception;
}
