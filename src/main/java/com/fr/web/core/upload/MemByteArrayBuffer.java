/*
 * In-memory byte buffer that accumulates appended chunks in a ByteArrayOutputStream.
 */
package com.fr.web.core.upload;

import java.io.ByteArrayOutputStream;

public class MemByteArrayBuffer implements ByteArrayBuffer {

    private ByteArrayOutputStream buf;

    public MemByteArrayBuffer(int size) {
        // size is only the initial capacity; the stream grows as needed, and a negative size
        // throws IllegalArgumentException.
        buf = new ByteArrayOutputStream(size);
    }

    @Override
    public void append(byte[] bytes) {
        this.append(bytes, 0, bytes.length);
    }

    /**
     * 追加 bytes 中从 offset 开始的 len 个字节
     */
    @Override
    public void append(byte[] bytes, int offset, int len) {
        buf.write(bytes, offset, len);
    }

    @Override
    public byte[] getByteArray() {
        // Returns a new copy of every byte appended so far.
        return buf.toByteArray();
    }
}
