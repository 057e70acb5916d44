/*
 * A JWT payload kept as an ordered map from claim names to values. Typed getters turn raw entries
 * into strings or dates and return null when an entry is absent.
 */
package com.fr.cert.token;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JWT的声明部分(payload)
 */
public class Claims extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = -1387329826718364517L;

    public static final String SUBJECT = "sub";
    public static final String EXPIRATION = "exp";
    public static final String DESCRIPTION = "description";

    public Claims(Map<String, ?> map) {
        // Copies the given entries into this map in the given map's iteration order.
        super(map);
    }

    public String getSubject() {
        return getString(SUBJECT);
    }

    public String getDescription() {
        return getString(DESCRIPTION);
    }

    /**
     * 过期时间, 没有时为null
     */
    public Date getExpiration() {
        return getDate(EXPIRATION);
    }

    private String getString(String name) {
        Object value = get(name);
        // Any present value is turned into a string through its own toString.
        return value == null ? null : value.toString();
    }

    /**
     * 时间按JWT的约定以秒存储
     */
    private Date getDate(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            // Seconds become milliseconds. A stored 1500 gives a Date at 1,500,000 ms after the
            // epoch.
            return new Date(((Number) value).longValue() * 1000L);
        }
        if (value instanceof String) {
            // A numeric string is parsed the same way. A string that is not a number throws
            // NumberFormatException.
            return new Date(Long.parseLong((String) value) * 1000L);
        }
        // A missing entry, or a value that is neither a number nor a string, yields null.
        return null;
    }
}
