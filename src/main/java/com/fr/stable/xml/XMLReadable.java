package com.fr.stable.xml;

/**
 * 可以从XML读取的对象。
 * 读取时对当前元素的属性、文本和每个子元素各回调一次。
 */
public interface XMLReadable {

    /**
     * 读取XML
     *
     * @param reader XML读取器
     */
    void readXML(XMLableReader reader);
}
