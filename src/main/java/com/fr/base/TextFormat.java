/*
 * A stateless singleton Format that prints a value as its object-to-string text and parses any
 * text back to itself.
 */
package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * 文本格式: 值按文本原样显示, 解析时得到原文
 */
public class TextFormat extends Format {

    private static final long serialVersionUID = 2862163287497457433L;

    private static final TextFormat INSTANCE = new TextFormat();

    private TextFormat() {
    }

    /**
     * 共用的实例, 无状态, 可在各线程使用
     *
     * @return 文本格式
     */
    public static TextFormat getInstance() {
        return INSTANCE;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(Utils.objectToString(obj));
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        int index = pos.getIndex();
        // Parsing never fails. It takes everything from the current index and moves the index to
        // the end, so "abc" at index 1 gives "bc" and leaves the index at 3.
        String text = source.substring(index);
        pos.setIndex(source.length());
        return text;
    }

    /**
     * 反序列化后仍为同一实例
     */
    private Object readResolve() {
        // Deserializing yields the shared instance, in line with equals accepting any TextFormat.
        return INSTANCE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TextFormat;
    }

    @Override
    public int hashCode() {
        return TextFormat.class.hashCode();
    }
}
