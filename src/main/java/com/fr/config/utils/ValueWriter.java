/*
 * Turns typed values into storage strings through a static registry of writers keyed by exact
 * class, the counterpart of ValueReader. get falls back to a writer using String.valueOf, which
 * also covers boxed primitives, since they have no entry here. List and Set become JSON arrays of
 * strings made by the String writer. Serializable values become the text of their Java
 * serialization bytes.
 */
package com.fr.config.utils;

import com.fr.json.JSONArray;
import com.fr.log.FineLoggerFactory;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ValueWriter<T> {

    private static final Map<Class, ValueWriter> SIMPLE_VALUE_WRITE_MAP = new HashMap(12);


    static {
        SIMPLE_VALUE_WRITE_MAP.put(String.class, new ValueWriter<String>() {
            @Override
            public String writeObject(String value) {
                // Values equal to a reserved marker are rejected first so they cannot be confused
                // on read with the encodings of "" and null; after that null becomes the null
                // marker and "" the empty marker.
                if ("__EMPTY__".equals(value) || "__NULL__".equals(value)) {
                    throw new IllegalArgumentException(value + " is reserved keyword");
                }
                if (value == null) {
                    return "__NULL__";
                }
                if ("".equals(value)) {
                    return "__EMPTY__";
                }
                return value;
            }
        });

        SIMPLE_VALUE_WRITE_MAP.put(Class.class, new ValueWriter<Class>() {
            @Override
            public String writeObject(Class value) {
                return value.getName();
            }
        });

        SIMPLE_VALUE_WRITE_MAP.put(Date.class, new ValueWriter<Date>() {
            @Override
            public String writeObject(Date value) {
                // Stored as epoch milliseconds, which the Date reader parses back with
                // Long.parseLong.
                return String.valueOf(value.getTime());
            }
        });

        SIMPLE_VALUE_WRITE_MAP.put(File.class, new ValueWriter<File>() {
            @Override
            public String writeObject(File value) {
                return value.getAbsolutePath();
            }
        });

        SIMPLE_VALUE_WRITE_MAP.put(Color.class, new ValueWriter<Color>() {
            @Override
            public String writeObject(Color value) {
                // getRGB includes the alpha byte, so opaque red gives -65536; the reader keeps
                // only the RGB part of that value.
                return String.valueOf(value.getRGB());
            }
        });

        SIMPLE_VALUE_WRITE_MAP.put(List.class, new ValueWriter<List>() {
            @Override
            public String writeObject(List value) {
                // Elements must be Strings or null, because the String writer casts each one; a
                // list of "a" and "" becomes a JSON array of "a" and the empty marker.
                return stringValueOfCollection(value, ValueWriter.get(String.class));
            }
        });
        SIMPLE_VALUE_WRITE_MAP.put(Set.class, new ValueWriter<Set>() {
            @Override
            public String writeObject(Set value) {
                return stringValueOfCollection(value, ValueWriter.get(String.class));
            }
        });
        SIMPLE_VALUE_WRITE_MAP.put(Serializable.class, new ValueWriter<Serializable>() {
            @Override
            public String writeObject(Serializable value) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream outputStream = null;
                try {
                    outputStream = new ObjectOutputStream(baos);
                    outputStream.writeObject(value);
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    throw new RuntimeException(e);
                }
                // The bytes become text with the platform default charset, which the Serializable
                // reader reverses with getBytes.
                return new String(baos.toByteArray());
            }
        });
    }

    /**
     * Used for any class without a registered writer: an Integer 42 becomes "42", and null becomes
     * "null".
     */
    private static final ValueWriter DEFAULT_WRITER = new ValueWriter() {
        @Override
        public String writeObject(Object value) {
            return String.valueOf(value);
        }
    };


    public abstract String writeObject(T value);

    public static void registerWriter(Class clazz, ValueWriter writer) {
        SIMPLE_VALUE_WRITE_MAP.put(clazz, writer);
    }

    /**
     * A null collection throws IllegalArgumentException. Each element is converted first, and the
     * resulting strings are then written out as one JSON array.
     */
    static String stringValueOfCollection(Collection list, ValueWriter writer) {
        if (list == null) {
            throw new IllegalArgumentException("Collection cannot be null");
        }
        List tempList = new ArrayList(list.size());
        for (Object object : list) {
            tempList.add(writer.writeObject(object));
        }
        return new JSONArray(tempList).toString();
    }

    /**
     * Never throws for a missing class; the default writer is returned instead.
     */
    public static ValueWriter get(Class clazz) {
        ValueWriter writer = SIMPLE_VALUE_WRITE_MAP.get(clazz);
        if (writer != null) {
            return writer;
        }
        return DEFAULT_WRITER;
    }


}
