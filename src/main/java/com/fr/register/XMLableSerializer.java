/*
 * Turns an XMLable into a Java object stream holding two strings, its class name followed by its
 * XML text, and rebuilds it from that stream. deserialize admits only string data and checks that
 * the named class is an XMLable. It then creates the object without a constructor and fills it
 * from the XML. One shared instance is reached through getInstance.
 */
package com.fr.register;

import com.fr.invoke.ClassFactory;
import com.fr.serialization.AbstractCommonSerializer;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.org.objenesis.Objenesis;
import com.fr.third.org.objenesis.ObjenesisStd;
import com.fr.third.org.objenesis.instantiator.ObjectInstantiator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class XMLableSerializer extends AbstractCommonSerializer<XMLable> {
    private static final XMLableSerializer INSTANCE = new XMLableSerializer();
    private final Objenesis objenesis;
    private final Set<Class<? extends XMLable>> accept;

    public static XMLableSerializer getInstance() {
        return INSTANCE;
    }

    private XMLableSerializer() {
        objenesis = new ObjenesisStd();
        accept = new HashSet<Class<? extends XMLable>>();
    }

    @Override
    public void serialize(XMLable xmlable, OutputStream outputStream) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(baos);
        xmlable.writeXML(writer);
        // Flushing first makes sure the byte buffer holds all the XML before it is decoded as
        // UTF-8.
        writer.flush();
        String xml = new String(baos.toByteArray(), "UTF-8");

        ObjectOutputStream oos = new ObjectOutputStream(outputStream);
        // The class name goes first; deserialize reads the two strings back in this same order.
        oos.writeObject(xmlable.getClass().getName());
        oos.writeObject(xml);
    }

    @Override
    public XMLable deserialize(InputStream inputStream) throws Exception {
        ObjectInputStream ois = new ObjectInputStream(inputStream) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Any class descriptor other than String is refused, so the stream cannot produce
                // objects of any other type.
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in XMLable stream");
                }
                return super.resolveClass(desc);
            }
        };
        String clzName = (String) ois.readObject();
        String xml = (String) ois.readObject();
        Class<?> clazz = ClassFactory.getInstance().classForName(clzName);
        // A name that fails to load, or that names a class which is not an XMLable, ends here with
        // InvalidClassException.
        if (clazz == null || !XMLable.class.isAssignableFrom(clazz)) {
            throw new InvalidClassException(clzName, "Not an XMLable class");
        }
        ObjectInstantiator instantiator = objenesis.getInstantiatorOf(clazz);
        // Objenesis skips constructors and field initializers, so fields keep default values until
        // readXMLObject sets them from the XML.
        XMLable ret = (XMLable) instantiator.newInstance();
        XMLableReader reader = XMLableReader.createXMLableReader(xml);
        reader.readXMLObject(ret);
        return ret;
    }

    @Override
    public boolean accept(Object o) {
        return o instanceof XMLable;
    }
}
