/*
 * Converts loosely typed JSON values to Integer, Long, Double, Float or Boolean. Null or
 * unconvertible input gives null. The numeric converters return an exact type match as is;
 * otherwise they go through toNumber, which accepts numbers, booleans and trimmed numeric text.
 */
package com.fr.json.revise;

/**
 * JSON值到数字、布尔的转换。null或无法转换的值得到null。
 */
public class Objects {

    private Objects() {
    }

    private static Number toNumber(Object o) {
        if (o instanceof Number) {
            return (Number) o;
        }
        if (o instanceof Boolean) {
            // True becomes 1 and false becomes 0, so object2Integer(Boolean.TRUE) gives 1.
            return ((Boolean) o) ? 1 : 0;
        }
        if (o instanceof CharSequence) {
            String s = o.toString().trim();
            if (s.length() == 0) {
                return null;
            }
            try {
                // Long is tried first so integral text stays exact. "1.5" fails Long and becomes
                // Double 1.5, and "abc" fails both and gives null.
                return Long.valueOf(s);
            } catch (NumberFormatException e) {
                try {
                    return Double.valueOf(s);
                } catch (NumberFormatException ignore) {
                    return null;
                }
            }
        }
        return null;
    }

    public static Integer object2Integer(Object o) {
        if (o instanceof Integer) {
            return (Integer) o;
        }
        Number n = toNumber(o);
        // Narrowing follows Java's primitive conversions: Long 3000000000 gives a wrapped int, and
        // Double 1.9 gives 1.
        return n == null ? null : n.intValue();
    }

    public static Long object2Long(Object o) {
        if (o instanceof Long) {
            return (Long) o;
        }
        Number n = toNumber(o);
        return n == null ? null : n.longValue();
    }

    public static Double object2Double(Object o) {
        if (o instanceof Double) {
            return (Double) o;
        }
        Number n = toNumber(o);
        return n == null ? null : n.doubleValue();
    }

    public static Float object2Float(Object o) {
        if (o instanceof Float) {
            return (Float) o;
        }
        Number n = toNumber(o);
        return n == null ? null : n.floatValue();
    }

    public static Boolean object2Boolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof CharSequence) {
            // Text matches true or false after trimming and ignoring case; any other text gives
            // null rather than false.
            String s = o.toString().trim();
            if ("true".equalsIgnoreCase(s)) {
                return Boolean.TRUE;
            }
            if ("false".equalsIgnoreCase(s)) {
                return Boolean.FALSE;
            }
            return null;
        }
        if (o instanceof Number) {
            // Any non-zero number is true, including NaN, because NaN != 0 holds.
            return ((Number) o).doubleValue() != 0;
        }
        return null;
    }
}
