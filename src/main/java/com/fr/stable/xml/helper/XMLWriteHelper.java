/*
 * Interface for writing a Class as an XML attribute; DEFAULT writes the name from Class.getName
 * under the given attribute name.
 */
package com.fr.stable.xml.helper;

import com.fr.stable.xml.XMLPrintWriter;

/**
 * 用于辅助xml writer的类。
 */
public interface XMLWriteHelper {

    XMLWriteHelper DEFAULT = new XMLWriteHelper() {

        @Override
        public void classAttr(XMLPrintWriter writer, Class<?> type, String attrName) {
            writer.attr(attrName, type.getName());
        }
    };


    void classAttr(XMLPrintWriter writer, Class<?> type, String attrName);
}
