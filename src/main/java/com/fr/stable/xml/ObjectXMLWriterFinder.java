package com.fr.stable.xml;

/**
 * 为对象找到写XML的方式。
 */
public interface ObjectXMLWriterFinder {

    /**
     * 决定用何种方式写对象
     *
     * @param v 对象
     * @return 写入方式
     */
    ObjectXMLWriter as(Object v);
}
