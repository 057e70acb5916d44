/*
 * Converts stored strings back into typed values through a static registry of readers keyed by
 * class. get looks up a reader and throws IllegalArgumentException for any class with no reader,
 * and registerReader adds one or replaces one. The built-in readers cover boxed primitives, Class,
 * String, Date, File, Color, List, Set and Serializable, and read the forms ValueWriter produces,
 * including its reserved markers for empty and null strings. The collection readers accept either
 * a JSON array or a ",,"-separated string and convert each element with the String reader.
 */
package com.fr.config.utils;

import com.fr.json.JSONArray;
import com.fr.log.FineLoggerFactory;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ValueReader<T> {

    /**
     * Lookup is by exact class, so a subclass such as ArrayList finds no reader unless it was
     * registered itself.
     */
    private static final Map<Class, ValueReader> SIMPLE_VALUE_READER_MAP = new HashMap(16);

    static {
        SIMPLE_VALUE_READER_MAP.put(Class.class, new ValueReader<Class>() {
            @Override
            public Class covert(String value) {
                try {
                    return Class.forName(value);
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        SIMPLE_VALUE_READER_MAP.put(Boolean.class, new ValueReader<Boolean>() {
            @Override
            public Boolean covert(String value) {
                // Boolean.valueOf treats anything other than "true" in any case, including null,
                // as false.
                return Boolean.valueOf(value);
            }
        });
        SIMPLE_VALUE_READER_MAP.put(Byte.class, new ValueReader<Byte>() {
            @Override
            public Byte covert(String value) {
                return Byte.valueOf(value);
            }
        });
        SIMPLE_VALUE_READER_MAP.put(Character.class, new ValueReader<Character>() {
            @Override
            public Character covert(String value) {
                // Null or empty input gives null; otherwise only the first character is kept, so
                // "abc" yields 'a'.
                return (value != null && !value.equals("") ? value.toCharArray()[0] : null);
            }
        });
        SIMPLE_VALUE_READER_MAP.put(Short.class, new ValueReader<Short>() {
            @Override
            public Short covert(String value) {
                return Short.valueOf(value);
            }
        });
        SIMPLE_VALUE_READER_MAP.put(Integer.class, new ValueReader<Integer>() {
            @Override
            public Integer covert(String value) {
                // The numeric readers use valueOf, so null or non-numeric text throws instead of
                // giving a default.
                return Integer.valueOf(value);
            }
        });
        SIMPLE_VALUE_READER_MAP.put(Float.class, new ValueReader<Float>() {
            @Override
            public Float covert(String value) {
                return Float.valueOf(value);
            }
        });
        SIMPLE_VALUE_READER_MAP.put(Long.class, new ValueReader<Long>() {
            @Override
            public Long covert(String value) {
                return Long.valueOf(value);
            }
        });
        SIMPLE_VALUE_READER_MAP.put(Double.class, new ValueReader<Double>() {
            @Override
            public Double covert(String value) {
                return Double.valueOf(value);
            }
        });
        SIMPLE_VALUE_READER_MAP.put(String.class, new ValueReader<String>() {
            @Override
            public String covert(String value) {
                // Reverses the writer's markers: the empty marker becomes "" and the null marker
                // becomes null; any other text, including an actual null, passes through
                // unchanged.
                if ("__EMPTY__".equals(value)) {
                    return "";
                }
                if ("__NULL__".equals(value)) {
                    return null;
                }
                return value;
            }
        });

        SIMPLE_VALUE_READER_MAP.put(Date.class, new ValueReader<Date>() {
            @Override
            public Date covert(String value) {
                // The text is milliseconds since the epoch, as written by ValueWriter; "0" gives
                // the epoch instant itself.
                return new Date(Long.parseLong(value));
            }
        });

        SIMPLE_VALUE_READER_MAP.put(File.class, new ValueReader<File>() {
            @Override
            public File covert(String value) {
                return new File(value);
            }
        });

        SIMPLE_VALUE_READER_MAP.put(Color.class, new ValueReader<Color>() {
            @Override
            public Color covert(String value) {
                // The integer is a packed value from Color.getRGB; the single-int Color
                // constructor ignores its alpha bits, so the result is opaque.
                return new Color(Integer.parseInt(value));
            }
        });

        SIMPLE_VALUE_READER_MAP.put(List.class, new ValueReader<List>() {
            @Override
            public List covert(String value) {
                if (value != null) {
                    ArrayList list = new ArrayList();
                    // Elements are read with the String reader, so markers inside the array map
                    // back to "" or null.
                    recoverCollectionFromString(value, list, ValueReader.get(String.class));
                    return list;
                }
                return null;
            }
        });

        SIMPLE_VALUE_READER_MAP.put(Set.class, new ValueReader<Set>() {
            @Override
            public Set covert(String value) {
                if (value != null) {
                    // The HashSet drops duplicate elements and does not keep their stored order.
                    HashSet set = new HashSet();
                    recoverCollectionFromString(value, set, ValueReader.get(String.class));
                    return set;
                }
                return null;
            }
        });

        SIMPLE_VALUE_READER_MAP.put(Serializable.class, new ValueReader<Serializable>() {
            @Override
            public Serializable covert(String value) {
                // The bytes come from the platform default charset, the same one ValueWriter uses
                // to turn serialization bytes into text.
                ByteArrayInputStream bais = new ByteArrayInputStream(value.getBytes());
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bais);
                    Serializable serializable = (Serializable) ois.readObject();
                    ois.close();
                    return serializable;
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    throw new RuntimeException(e);
                } catch (ClassNotFoundException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * The String, List and Set readers accept null input; the numeric, Date and Color readers
     * throw on it.
     */
    public abstract T covert(String value);

    /**
     * Replaces any existing reader for the same class, including a built-in one.
     */
    public static void registerReader(Class clazz, ValueReader reader) {
        SIMPLE_VALUE_READER_MAP.put(clazz, reader);
    }

    /**
     * Empty text adds nothing. Text wrapped in brackets is parsed as JSON, and a parse failure is
     * rethrown as IllegalArgumentException; each element is taken with optString. Other text is
     * split on ",,", and String.split drops trailing empty pieces, so "a,,b,," adds "a" and "b".
     */
    static void recoverCollectionFromString(String value, Collection collection, ValueReader reader) {
        if ("".equals(value)) {
            return;
        }
        if (value.startsWith("[") && value.endsWith("]")) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(value);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                collection.add(reader.covert(jsonArray.optString(i)));
            }
        } else {
            String[] strs = value.split(",,");
            for (String str : strs) {
                collection.add(reader.covert(str));
            }
        }
    }


    /**
     * Unlike ValueWriter.get, there is no fallback here: a class without a reader fails at once.
     */
    public static ValueReader get(Class clazz) {
        ValueReader reader = SIMPLE_VALUE_READER_MAP.get(clazz);
        if (reader == null) {
            throw new IllegalArgumentException(clazz + " has not register reader");
        }
        return reader;
    }
}
