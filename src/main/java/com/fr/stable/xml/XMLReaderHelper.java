package com.fr.stable.xml;

import com.fr.log.FineLoggerFactory;
import com.fr.third.javax.xml.stream.XMLStreamException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 创建XML读取器的辅助类。
 */
public class XMLReaderHelper {

    private XMLReaderHelper() {
    }

    /**
     * 由输入流创建读取器, 编码由xml声明决定(默认UTF-8)
     *
     * @param inputStream 输入流
     * @param pathName    文件路径, 出错时记录
     * @return 读取器, 文档中没有元素时返回null
     * @throws IOException        输入流为空
     * @throws XMLStreamException 解析错误
     */
    public static XMLableReader createXMLableReader(InputStream inputStream, String pathName) throws IOException, XMLStreamException {
        // A null stream fails with the path in the message, where the reader factory would only
        // return null.
        if (inputStream == null) {
            throw new IOException("Cannot read " + pathName);
        }
        try {
            return XMLableReader.createXMLableReader(inputStream);
        } catch (XMLStreamException e) {
            // The parser's error does not name the file, so the path is logged here before the
            // same exception is rethrown.
            FineLoggerFactory.getLogger().error("Error reading xml " + pathName + ": " + e.getMessage(), e);
            throw e;
        }
    }
}
