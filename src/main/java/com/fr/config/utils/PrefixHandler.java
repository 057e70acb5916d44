package com.fr.config.utils;

/**
 * Builds the dotted keys under which config items are stored: namespace.property.key...
 */
public class PrefixHandler {

    private static final char DOT = '.';

    private PrefixHandler() {
    }

    /**
     * Joins the non-null parts with dots, e.g. ("a", "b", "c") gives "a.b.c".
     *
     * @param parts parts of the key
     * @return the joined key
     */
    public static String concatPrefix(String... parts) {
        StringBuilder sb = new StringBuilder();
        // A null array, or only null parts, gives an empty key.
        if (parts != null) {
            for (String part : parts) {
                // Null parts are skipped without a dot, but an empty string is kept: ("a", "",
                // "b") gives "a..b".
                if (part == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(DOT);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Same as concatPrefix with a dot at the end, so that a prefix search does not match keys
     * that only begin with the same letters ("a.b." does not match "a.bc").
     *
     * @param parts parts of the key
     * @return the joined key ending with a dot
     */
    public static String concatPrefixWithDotEnd(String... parts) {
        // With no non-null part this gives "." alone.
        return concatPrefix(parts) + DOT;
    }
}
