/*
 * Hands out write strategies. normal() is always XmlAction.NORMAL, and wrap() returns whatever
 * setWrap stored, falling back to NORMAL while that is null.
 */
package com.fr.config.utils.xml;

public class XmlConfigFactory {
    private static XmlAction WRAP = null;

    public static XmlAction normal() {
        return XmlAction.NORMAL;
    }

    public static XmlAction wrap() {
        return WRAP == null ? XmlAction.NORMAL : WRAP;
    }

    public static void setWrap(XmlAction xmlAction) {
        WRAP = xmlAction;
    }


}
