/*
 * Combines common serializers with JDK serialization and records which one was used. serialize
 * first writes a writeUTF mark, which is the accepting serializer's class name or an empty string
 * for JDK, and then the payload. deserialize reads the mark and hands the remaining bytes to the
 * serializer with that class name. The writing and reading sides therefore need the same
 * serializer classes.
 */
package com.fr.serialization;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 序列化汇总
 * Serializes an object with the first common serializer that accepts it, else with
 * {@link JDKSerializer}. The class name of the serializer used (empty for jdk) is written first,
 * so the reading side picks the same one.
 */
public class SerializerSummary implements Serializer<Object> {

    private static final String JDK_MARK = "";

    private final List<CommonSerializer> serializers = new ArrayList<CommonSerializer>();

    private SerializerSummary(Collection<? extends CommonSerializer> serializers) {
        if (serializers != null) {
            for (CommonSerializer serializer : serializers) {
                // Nulls and duplicates by equals are dropped and order is kept. Because find takes
                // the first acceptor, earlier serializers win.
                if (serializer != null && !this.serializers.contains(serializer)) {
                    this.serializers.add(serializer);
                }
            }
        }
    }

    public static SerializerSummary wrap(CommonSerializer<?>... serializers) {
        List<CommonSerializer> list = new ArrayList<CommonSerializer>();
        if (serializers != null) {
            for (CommonSerializer<?> serializer : serializers) {
                list.add(serializer);
            }
        }
        return new SerializerSummary(list);
    }

    public static SerializerSummary wrap(Collection<? extends CommonSerializer> serializers) {
        return new SerializerSummary(serializers);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void serialize(Object obj, OutputStream outputStream) throws Exception {
        DataOutputStream out = new DataOutputStream(outputStream);
        CommonSerializer serializer = find(obj);
        // This branch covers null and any object no serializer accepts. An object that is not
        // Serializable fails here with a ClassCastException.
        if (serializer == null) {
            // writeUTF of the empty mark emits only a two-byte zero length.
            out.writeUTF(JDK_MARK);
            // The payload goes straight to the underlying stream, so the mark is flushed first to
            // keep it ahead.
            out.flush();
            JDKSerializer.getInstance().serialize((Serializable) obj, outputStream);
        } else {
            out.writeUTF(serializer.getClass().getName());
            out.flush();
            serializer.serialize(obj, outputStream);
        }
    }

    @Override
    public Object deserialize(InputStream inputStream) throws Exception {
        DataInputStream in = new DataInputStream(inputStream);
        // DataInputStream does not read ahead, so after readUTF the original stream sits exactly
        // at the payload.
        String mark = in.readUTF();
        if (JDK_MARK.equals(mark)) {
            return JDKSerializer.getInstance().deserialize(inputStream);
        }
        for (CommonSerializer serializer : serializers) {
            if (serializer.getClass().getName().equals(mark)) {
                return serializer.deserialize(inputStream);
            }
        }
        throw new InvalidClassException(mark, "No serializer registered");
    }

    private CommonSerializer find(Object obj) {
        if (obj == null) {
            return null;
        }
        for (CommonSerializer serializer : serializers) {
            if (serializer.accept(obj)) {
                return serializer;
            }
        }
        return null;
    }
}
