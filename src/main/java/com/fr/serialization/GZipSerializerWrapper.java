package com.fr.serialization;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩序列化
 * Wraps a serializer so that what it writes is gzip-compressed.
 *
 * @param <T> 序列化对象的类型
 */
public class GZipSerializerWrapper<T> implements Serializer<T> {

    private final Serializer<T> serializer;

    private GZipSerializerWrapper(Serializer<T> serializer) {
        this.serializer = serializer;
    }

    public static <T> GZipSerializerWrapper<T> wrap(Serializer<T> serializer) {
        return new GZipSerializerWrapper<T>(serializer);
    }

    @Override
    public void serialize(T obj, OutputStream outputStream) throws Exception {
        // Not closed, since closing it would also close the caller's stream.
        GZIPOutputStream gzip = new GZIPOutputStream(outputStream);
        serializer.serialize(obj, gzip);
        // finish writes the trailer but leaves the caller's stream open
        gzip.finish();
        // Pushes what gzip wrote through to the caller's stream before returning.
        gzip.flush();
    }

    @Override
    public T deserialize(InputStream inputStream) throws Exception {
        // The gzip header is read here; input not in gzip format fails with ZipException.
        return serializer.deserialize(new GZIPInputStream(inputStream));
    }
}
