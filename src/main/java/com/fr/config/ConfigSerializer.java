package com.fr.config;

import com.fr.invoke.ClassFactory;
import com.fr.serialization.AbstractCommonSerializer;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

/**
 * Serializes a configuration as a detached copy: the clone carries the loaded values of its Conf
 * fields but no name space, so reading it on the other side touches no storage.
 */
public class ConfigSerializer extends AbstractCommonSerializer<Configuration> {

    @Override
    public void serialize(Configuration configuration, OutputStream outputStream) throws Exception {
        // The clone, not the original, is written, so the caller's instance is left as it was.
        Configuration another = (Configuration) configuration.clone();
        ObjectOutputStream oos = new ObjectOutputStream(outputStream);
        oos.writeObject(another);
        // The stream is flushed but not closed, so the caller keeps ownership of outputStream.
        oos.flush();
    }

    @Override
    public Configuration deserialize(InputStream inputStream) throws Exception {
        // Classes are resolved through ClassFactory instead of the stream's default lookup.
        ObjectInputStream ois = new ObjectInputStream(inputStream) {
            @Override
            public Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
                return ClassFactory.getInstance().classForName(desc.getName());
            }
        };
        // The stream is not closed, so the caller keeps ownership of inputStream.
        return (Configuration) ois.readObject();
    }

    @Override
    public boolean accept(Object o) {
        return o instanceof Configuration;
    }
}
