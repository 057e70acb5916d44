/*
 * Serializes an InputStream by reading it fully into a byte array and writing that array as one
 * Java object; deserializing reads the array back and wraps it in a ByteArrayInputStream. The
 * whole stream content is held in memory in both directions.
 */
package com.fr.workspace.engine;

import com.fr.general.IOUtils;
import com.fr.serialization.AbstractCommonSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

public class InputStreamSerializer extends AbstractCommonSerializer<InputStream> {

    @Override
    public void serialize(InputStream obj, OutputStream os) throws Exception {
        byte[] bytes = IOUtils.inputStream2Bytes(obj);
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(bytes);
    }

    @Override
    public InputStream deserialize(InputStream is) throws Exception {
        ObjectInputStream ois = new ObjectInputStream(is) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Only the byte[] class name is resolved; any other class descriptor in the stream
                // ends reading with InvalidClassException before that class is loaded.
                if (!byte[].class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in byte stream");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                // Proxy class descriptors are always refused.
                throw new InvalidClassException("Unexpected proxy class in byte stream");
            }
        };
        // The cast holds because resolveClass admits only byte[].
        byte[] bytes = (byte[]) ois.readObject();
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public boolean accept(Object obj) {
        return obj instanceof InputStream;
    }
}
