/*
 * Interface for turning an XML attribute into a Class; the DEFAULT implementation ignores the
 * reader and loads the given string directly with Class.forName.
 */
package com.fr.stable.xml.helper;

import com.fr.stable.xml.XMLableReader;

/**
 * 用于辅助xml reader的类。
 */
public interface XMLReadHelper {
    XMLReadHelper DEFAULT = new XMLReadHelper() {
        @Override
        public Class<?> getAttrAsClass(XMLableReader reader, String attrName) throws ClassNotFoundException {
            return Class.forName(attrName);
        }
    };

    Class<?> getAttrAsClass(XMLableReader reader, String attrName) throws ClassNotFoundException;
}
