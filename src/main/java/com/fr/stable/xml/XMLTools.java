/*
 * Reads a whole XML document from a byte stream into one readable, starting with the attribute
 * callback of the root element and running until the root element ends.
 */
package com.fr.stable.xml;

import com.fr.third.javax.xml.stream.XMLStreamException;

import java.io.InputStream;

/**
 * XML读取的常用方法。
 */
public class XMLTools {

    private XMLTools() {
    }

    /**
     * 用readable读取输入流中的XML文档(从根元素开始), 读完后关闭读取器, 输入流由调用方关闭
     *
     * @param readable 读取对象
     * @param in       输入流
     * @throws XMLStreamException 解析错误
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws XMLStreamException {
        // Null arguments are ignored without any error.
        if (readable == null || in == null) {
            return;
        }
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        // A document with no element at all gives no reader, so there is nothing to read.
        if (reader == null) {
            return;
        }
        reader.readXMLObject(readable);
        // This closes only the stream reader, because a reader made from an InputStream keeps no
        // source to close, so the stream stays open for the caller.
        reader.close();
    }
}
