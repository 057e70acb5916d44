package com.fr.stable.xml;

/**
 * 把一个对象写成XML元素内容的方式。
 * type写为元素的t属性, className写为class属性, 为空时都不写。
 */
public abstract class ObjectXMLWriter implements XMLWriter {

    /**
     * 类型标记
     *
     * @return 类型标记, 默认没有
     */
    public String type() {
        // Null means the t attribute is left out.
        return null;
    }

    /**
     * 类名
     *
     * @return 类名, 默认没有
     */
    public String className() {
        // Null means the class attribute is left out.
        return null;
    }

    /**
     * 写元素内容, 默认没有内容
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // 默认不写内容, 如空值只需要类型标记
    }
}
