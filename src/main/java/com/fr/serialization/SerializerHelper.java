package com.fr.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 序列化工具
 * Turns an object into bytes and back through a given serializer.
 */
public class SerializerHelper {

    private static final int INITIAL_SIZE = 512;

    private SerializerHelper() {

    }

    /**
     * 用给定的序列化器把对象写成字节
     *
     * @param obj        对象
     * @param serializer 序列化器
     * @return 字节
     * @throws Exception 序列化失败
     */
    public static <T> byte[] serialize(T obj, Serializer<T> serializer) throws Exception {
        // 512 is only the initial capacity; the buffer grows for larger output.
        ByteArrayOutputStream out = new ByteArrayOutputStream(INITIAL_SIZE);
        serializer.serialize(obj, out);
        out.flush();
        // A copy sized exactly to what was written.
        return out.toByteArray();
    }

    /**
     * 用给定的序列化器从字节读回对象
     *
     * @param bytes      字节
     * @param serializer 序列化器
     * @return 对象
     * @throws Exception 反序列化失败
     */
    public static <T> T deserialize(byte[] bytes, Serializer<T> serializer) throws Exception {
        // Null bytes give null without calling the serializer; an empty array still goes to it.
        if (bytes == null) {
            return null;
        }
        return serializer.deserialize(new ByteArrayInputStream(bytes));
    }
}
