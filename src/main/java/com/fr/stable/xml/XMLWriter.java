package com.fr.stable.xml;

/**
 * 可以写成XML的对象。
 */
public interface XMLWriter {

    /**
     * 写XML
     *
     * @param writer XML写入器
     */
    void writeXML(XMLPrintWriter writer);
}
