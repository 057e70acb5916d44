package com.fr.stable.xml;

/**
 * 读取整个XML文件内容的读取器, reader停在文件的根元素上。
 */
public interface XMLFileReader {

    /**
     * 读取文件内容
     *
     * @param reader XML读取器
     * @return 读到的对象
     */
    Object readFileContent(XMLableReader reader);
}
