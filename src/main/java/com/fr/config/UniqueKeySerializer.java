/*
 * Plugs UniqueKey into the common serializer scheme using standard Java object serialization:
 * accept selects UniqueKey instances, serialize writes a clone of the key, and deserialize reads
 * it back.
 */
package com.fr.config;

import com.fr.config.utils.UniqueKey;
import com.fr.invoke.ClassFactory;
import com.fr.serialization.AbstractCommonSerializer;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;

public class UniqueKeySerializer extends AbstractCommonSerializer<UniqueKey> {
    @Override
    public void serialize(UniqueKey uniqueKey, OutputStream outputStream) throws Exception {
        UniqueKey another = (UniqueKey) uniqueKey.clone();
        ObjectOutputStream oos = new ObjectOutputStream(outputStream);
        oos.writeObject(another);
    }

    @Override
    public UniqueKey deserialize(InputStream inputStream) throws Exception {
        ObjectInputStream ois = new ObjectInputStream(inputStream) {
            @Override
            public Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
                // Classes named in the stream are looked up through ClassFactory instead of the
                // default class lookup of ObjectInputStream.
                return ClassFactory.getInstance().classForName(desc.getName());
            }
        };
        return (UniqueKey) ois.readObject();
    }

    @Override
    public boolean accept(Object o) {
        return o instanceof UniqueKey;
    }
}
