package com.fr.stable.xml;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 二进制数据在XML文本中的编码, 采用Base64。
 */
public class XMLEncodeUtils {

    private XMLEncodeUtils() {
    }

    /**
     * 字节编码成文本
     *
     * @param bytes 字节
     * @return 文本, null时为空串
     */
    public static String encodeBytesAsString(byte[] bytes) {
        // Null and an empty array both give "", which decodes back to an empty array rather than
        // null.
        if (bytes == null) {
            return "";
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * 文本解码成字节, 文本中的空白(如换行)略过
     *
     * @param str 文本
     * @return 字节, null时为空数组
     */
    public static byte[] decodeStringAsBytes(String str) {
        // Null gives an empty array, never null.
        if (str == null) {
            return new byte[0];
        }
        // The MIME decoder skips characters outside the Base64 alphabet, so line-wrapped text
        // still decodes.
        return Base64.getMimeDecoder().decode(str.getBytes(StandardCharsets.US_ASCII));
    }
}
