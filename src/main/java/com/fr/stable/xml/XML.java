/*
 * Writes the wrapped xml object through its own writeXML and records its runtime class name. A
 * null object gives no class name, and an object that is not an XMLWriter writes no content.
 */
package com.fr.stable.xml;

/**
 * 用对象自身的writeXML写入的方式, 类名记为对象的类名。
 */
public abstract class XML extends ObjectXMLWriter {

    protected Object xml;

    @Override
    public String className() {
        return xml == null ? null : xml.getClass().getName();
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        if (xml instanceof XMLWriter) {
            ((XMLWriter) xml).writeXML(writer);
        }
    }
}
