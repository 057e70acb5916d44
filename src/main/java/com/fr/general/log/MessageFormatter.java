/*
 * Formats log messages in a single StringBuilder pass in arrayFormat, with format as its varargs
 * entry. Whether an anchor is escaped is decided by the characters just before it. appendValue
 * renders nulls, object arrays, primitive arrays and objects whose toString fails. Results come
 * back as FormattingTuple, a subclass that only holds the text.
 */
package com.fr.general.log;

/**
 * Fills "{}" anchors of a message pattern with arguments in order, as the log methods do:
 * "{} is {}" with "a", 1 gives "a is 1". A "{}" preceded by a backslash is kept as literal "{}";
 * anchors beyond the arguments stay as they are. Arrays are written with their elements.
 */
public class MessageFormatter {

    private static final char DELIM_START = '{';
    private static final String DELIM_STR = "{}";
    private static final char ESCAPE_CHAR = '\\';

    private final String message;

    protected MessageFormatter(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public static FormattingTuple format(String pattern, Object... args) {
        return arrayFormat(pattern, args);
    }

    public static FormattingTuple arrayFormat(String pattern, Object[] args) {
        if (pattern == null) {
            return new FormattingTuple(null);
        }
        // With no arguments the pattern is returned untouched, so escape backslashes are not
        // removed.
        if (args == null || args.length == 0) {
            return new FormattingTuple(pattern);
        }
        StringBuilder sb = new StringBuilder(pattern.length() + 50);
        int from = 0;
        int used = 0;
        // The loop stops when the arguments run out or no anchor remains; extra arguments are
        // dropped.
        while (used < args.length) {
            int index = pattern.indexOf(DELIM_STR, from);
            if (index < 0) {
                break;
            }
            if (isEscaped(pattern, index)) {
                // Example: for "a\\{}" with argument x, the anchor has two backslashes before it,
                // one is dropped and x is written, giving "a\x".
                if (isEscaped(pattern, index - 1)) {
                    // "\\{}": an escaped backslash, the anchor is real
                    sb.append(pattern, from, index - 1);
                    appendValue(sb, args[used++]);
                } else {
                    // A single backslash is dropped and "{}" is written literally without
                    // consuming an argument, so "\{}" becomes "{}".
                    sb.append(pattern, from, index - 1).append(DELIM_START).append('}');
                }
            } else {
                sb.append(pattern, from, index);
                appendValue(sb, args[used++]);
            }
            // Every branch skips past the two anchor characters.
            from = index + 2;
        }
        // The rest of the pattern is copied as is, including anchors left over once the arguments
        // ran out.
        sb.append(pattern, from, pattern.length());
        return new FormattingTuple(sb.toString());
    }

    private static boolean isEscaped(String pattern, int index) {
        return index > 0 && pattern.charAt(index - 1) == ESCAPE_CHAR;
    }

    private static void appendValue(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Object[]) {
            // deepToString also expands arrays nested inside an object array.
            sb.append(java.util.Arrays.deepToString((Object[]) value));
        } else if (value.getClass().isArray()) {
            // Primitive arrays fail the Object[] test and are listed through reflection instead.
            appendPrimitiveArray(sb, value);
        } else {
            try {
                sb.append(value.toString());
            } catch (Throwable t) {
                // A toString that throws does not abort the formatting; a marker is written in its
                // place.
                sb.append("[FAILED toString()]");
            }
        }
    }

    private static void appendPrimitiveArray(StringBuilder sb, Object array) {
        int length = java.lang.reflect.Array.getLength(array);
        sb.append('[');
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Array.get boxes each element, so an int[] {1, 2} is written as "[1, 2]".
            sb.append(java.lang.reflect.Array.get(array, i));
        }
        sb.append(']');
    }

    /**
     * The formatted message.
     */
    public static class FormattingTuple extends MessageFormatter {

        public FormattingTuple(String message) {
            super(message);
        }
    }
}
