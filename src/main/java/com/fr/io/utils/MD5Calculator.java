package com.fr.io.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of resource contents, as lower-case hex strings; used to tell whether two copies of
 * a resource are the same.
 */
public class MD5Calculator {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Calculator() {
    }

    /**
     * the MD5 of the bytes; null is taken as no bytes
     *
     * @param bytes content
     * @return 32 lower-case hex digits
     */
    public static String calculateMD5(byte[] bytes) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as unchecked so callers need not handle a missing algorithm.
            throw new IllegalStateException(e);
        }
        byte[] result = digest.digest(bytes == null ? new byte[0] : bytes);
        char[] chars = new char[result.length * 2];
        for (int i = 0; i < result.length; i++) {
            // The shift sign-extends, so the mask is needed to keep 0 to 15; byte 0xAB (-85) gives
            // "ab".
            chars[i * 2] = HEX[(result[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[result[i] & 0x0f];
        }
        return new String(chars);
    }
}
