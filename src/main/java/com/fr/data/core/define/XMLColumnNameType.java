/*
 * Holds a column's name and integer type in two Conf holders, which default to "" and -1. readXML
 * is fed child nodes one at a time and fills the fields from Name and Type elements, and writeXML
 * emits them in that same order. equals compares the name holders and the type values. clone gives
 * the copy its own holders, so setters called on a copy do not reach the original.
 */
package com.fr.data.core.define;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Default Column Of Data Resouce.
 *
 */
public class XMLColumnNameType extends UniqueKey implements XMLable {
    /**
     * Protected so a subclass can write the holder without going through setType; -1 means no type
     * has been set.
     */
    protected Conf<Integer> type = Holders.simple(-1);
    private Conf<String> name = Holders.simple("");

    /**
     * 获得数据的名字
     *
     * @return 列名
     */
    public String getName() {
        return name.get();
    }

    /**
     * 设置列名的名字
     *
     * @param name 列名
     */
    public void setName(String name) {
        this.name.set(name);
    }

    public XMLColumnNameType() {
    }

    /**
     * 根据列名和类型构造
     *
     * @param name 列名
     * @param type 类型
     */
    public XMLColumnNameType(String name, int type) {
        setName(name);
        // setType may be overridden; in XMLColumnNameDateType the call is ignored.
        setType(type);
    }

    /**
     * 获得数据类型
     *
     * @return 数据列的类型
     */
    public int getType() {
        return type.get();
    }

    /**
     * 设置数据的类型
     *
     * @param type 数据类型
     */
    public void setType(int type) {
        this.type.set(type);
    }

    /**
     * 读XML
     *
     * @param reader 输入流
     */
    public void readXML(XMLableReader reader) {
        String tmp;
        // Only child nodes named Name or Type are read; any other tag leaves both fields
        // unchanged.
        if (reader.isChildNode()) {
            if ("Name".equals(reader.getTagName())) {
                // A missing value keeps the current name.
                if ((tmp = reader.getElementValue()) != null) {
                    // 去掉列名首尾的空格.
                    this.setName(tmp.trim());
                }
            } else if ("Type".equals(reader.getTagName())) {
                if ((tmp = reader.getElementValue()) != null) {
                    // The text is not trimmed, so values like "12 " or "abc" make Integer.parseInt
                    // throw NumberFormatException.
                    this.setType(Integer.parseInt(tmp));
                }
            }
        }
    }

    /**
     * 写到XML中
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Name").textNode(getName()).end();
        // The type is written as decimal text so that readXML can parse it back with
        // Integer.parseInt.
        writer.startTAG("Type").textNode(String.valueOf(getType())).end();
    }

    /**
     * 判断两个XMLColumnNameType是否相等.
     *
     * @param o 给定对象
     * @return true->相等.
     */
    public boolean equals(Object o) {
        // Subclasses keep this check and add their own fields; here the name is compared through
        // its holders and the type by int value.
        return o instanceof XMLColumnNameType
                && ComparatorUtils.equals(name, ((XMLColumnNameType) o).name)
                && getType() == ((XMLColumnNameType) o).getType();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy from super.clone starts out sharing both holders; replacing them with clones
        // keeps later edits separate.
        XMLColumnNameType object = (XMLColumnNameType) super.clone();
        object.name = (Conf<String>) this.name.clone();
        object.type = (Conf<Integer>) this.type.clone();
        return object;
    }
}
