/*
 * An XMLable that reads and writes nothing. All instances are equal, and the hash comes from the
 * class object, so every instance has the same hash and they all count as one key in a hash set.
 */
package com.fr.stable.xml;

/**
 * 读取失败时代替原对象的空对象, 不读也不写任何内容。
 */
public class NullXMLable implements XMLable {

    private static final long serialVersionUID = -1L;

    @Override
    public void readXML(XMLableReader reader) {
        // 空对象没有内容可读
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // 空对象没有内容可写
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NullXMLable;
    }

    @Override
    public int hashCode() {
        return NullXMLable.class.hashCode();
    }
}
