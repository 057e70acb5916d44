package com.fr.stable.xml;

/**
 * 按类型标记把XML元素读成对象。
 */
public interface ObjectTokenizer {

    /**
     * 读取对象
     *
     * @param reader            XML读取器, 停在对象所在的元素上
     * @param useUnicodeFormula 以"="开头的字符串是否读成公式
     * @param tag               类型标记
     * @param nearestxml        最近的XML上下文
     * @return 对象
     */
    Object tokenizerObject(XMLableReader reader, boolean useUnicodeFormula, String tag, ThreadLocal nearestxml);
}
