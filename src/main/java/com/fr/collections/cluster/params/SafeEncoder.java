/*
 * Converts strings to UTF-8 bytes and back, rejecting a null string when encoding.
 */
package com.fr.collections.cluster.params;

import java.nio.charset.StandardCharsets;

/**
 * 字符串与字节的 UTF-8 转换
 */
public class SafeEncoder {

    private SafeEncoder() {

    }

    public static byte[] encode(final String str) {
        // A null string fails here with IllegalArgumentException before any bytes are produced.
        if (str == null) {
            throw new IllegalArgumentException("value sent to redis cannot be null");
        }
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static String encode(final byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
