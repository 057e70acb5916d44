package com.fr.config.utils;

import java.security.SecureRandom;

/**
 * Random ids made of letters and digits, used as keys of config items and file names.
 */
public class RandomUtils {

    private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * SecureRandom methods may be called from several threads, so one instance serves all callers.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtils() {
    }

    /**
     * A random id of the given length; a length of zero or less gives an empty string.
     *
     * @param length length of the id
     * @return the id
     */
    public static String randomId(int length) {
        if (length <= 0) {
            return "";
        }
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // Each of the 62 characters is equally likely; an id of length 8 has 62^8 possible
            // values.
            result[i] = CHARS[RANDOM.nextInt(CHARS.length)];
        }
        return new String(result);
    }
}
