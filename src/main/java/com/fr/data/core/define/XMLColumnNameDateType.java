/*
 * Describes a dataset column whose type is fixed and which carries an extra date format string.
 * The constructor pins the type to 2, and setType is overridden to do nothing, so the type stays
 * at 2. readXML first lets the parent read Name and Type, then picks up a Format child. writeXML
 * writes the parent's tags followed by Format, and equals also compares the format.
 */
package com.fr.data.core.define;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 日期格式 数据集默认列的名字和类型(和数据列的名字类型大同小异，多个格式字段)
 *
 */
public class XMLColumnNameDateType extends XMLColumnNameType {

    // 日期格式(只有当类型是日期类型的时候才有用)
    private String format = null;

    public XMLColumnNameDateType() {
        // Sets the holder directly because the overridden setType ignores its argument. For the
        // same reason, a Type tag handled by super.readXML cannot change the type.
        type.set(2);
    }

    // 类型在构造时固定, 忽略修改
    public void setType(int type) {
        ;
    }

    /**
     * 得到日期格式的属性
     *
     * @return 日期格式
     */
    public String getFormat() {
        return format;
    }

    /**
     * 设置日期格式属性
     *
     * @param format 日期格式
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * 读XML
     *
     * @param reader 输入流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        String tmp;
        // readXML is handed one node at a time; anything that is not a child node has already been
        // passed to the parent and is skipped here.
        if (!(reader.isChildNode())) {
            return;
        }
        if ("Format".equals(reader.getTagName())) {
            tmp = reader.getElementValue();
            // 如果为null则不设置.
            if (tmp == null) {
                // A Format element with no value keeps the format that was already set instead of
                // clearing it.
                return;
            }
            format = tmp;
        }
    }

    /**
     * 写XML方法
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Format is written after Name and Type, so a reader sees the parent's tags first.
        writer.startTAG("Format").textNode(getFormat()).end();
    }

    /**
     * 判断两个XMLColumnNameDateType方法是否相等
     *
     * @param o 给定对象
     * @return 相同即true.
     */
    public boolean equals(Object o) {
        return o instanceof XMLColumnNameDateType
                && super.equals(o)
                && ComparatorUtils.equals(format, ((XMLColumnNameDateType) o).format);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The parent's clone already gives the copy its own name and type holders; format is an
        // immutable String and can be shared.
        return super.clone();
    }
}
