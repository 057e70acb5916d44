/*
 * Standard Java object serialization behind a singleton. Writing flushes without closing, so the
 * caller's stream stays open. Reading tries the default class resolution first and falls back to
 * ClassFactory only when that cannot find the class.
 */
package com.fr.serialization;

import com.fr.invoke.ClassFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * jdk 序列化
 * Classes are resolved through {@link ClassFactory}, so plugin classes can be read back.
 */
public class JDKSerializer implements Serializer<Serializable> {

    private static final JDKSerializer INSTANCE = new JDKSerializer();

    public static JDKSerializer getInstance() {
        return INSTANCE;
    }

    private JDKSerializer() {

    }

    @Override
    public void serialize(Serializable obj, OutputStream outputStream) throws Exception {
        // Each call writes its own stream header, so each object must be read with a fresh
        // ObjectInputStream, as deserialize does.
        ObjectOutputStream oos = new ObjectOutputStream(outputStream);
        oos.writeObject(obj);
        oos.flush();
    }

    @Override
    public Serializable deserialize(InputStream inputStream) throws Exception {
        // The constructor reads the stream header at once, so it blocks or fails if no header is
        // there.
        ObjectInputStream ois = new ObjectInputStream(inputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return super.resolveClass(desc);
                } catch (ClassNotFoundException e) {
                    return ClassFactory.getInstance().classForName(desc.getName());
                }
            }
        };
        return (Serializable) ois.readObject();
    }
}
