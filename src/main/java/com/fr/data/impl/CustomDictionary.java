/*
 * Stores a dictionary as two parallel arrays in which keys[i] maps to values[i]. Lookup scans the
 * keys in order, and entry iteration yields key-value pairs in array order. XML reading and
 * writing convert both arrays through the DataCoreUtils dict object helpers, with an optional
 * condition written after the pairs. The static customify copies the entries of any other
 * dictionary into this array form.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数组类型数据字典，即K-V都是数组.
 *
 */
public class CustomDictionary extends AbstractDict {
    /**
     * Index-aligned with values; in this class both arrays are always replaced together, never
     * resized in place.
     */
    protected Object[] keys;
    protected Object[] values;

    /**
     * 构造函数
     */
    public CustomDictionary() {
        keys = new Object[0];
        values = new Object[0];
    }

    /**
     * 一组键值构造函数
     *
     * @param keys   键数组对象
     * @param values 值数组对象
     */
    public CustomDictionary(Object[] keys, Object[] values) {
        setKV(keys, values);
    }

    /**
     * 设置KV
     *
     * @param keys   键数组对象
     * @param values 值数组对象
     */
    public void setKV(Object[] keys, Object[] values) {
        // Arrays of unequal length are rejected without error, and setKV keeps the previous
        // arrays.
        if (ArrayUtils.isSameLength(keys, values)) {
            this.keys = keys;
            this.values = values;
        }
    }

    /**
     * 获得字典的大小
     *
     * @return 大小, 即多少键-值.
     */
    public int size() {
        return keys.length;
    }

    /**
     * 返回所有key
     *
     * @return Object
     */
    public Object[] keys() {
        return keys;
    }

    /**
     * 返回所有的value;
     *
     * @return Object
     */
    public Object[] values() {
        return this.values;
    }

    /**
     * 得到index的key.
     *
     * @param index 键的位置.
     * @return 相应的键.
     */
    public Object getKey(int index) {
        // No bounds check: an index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
        return keys[index];
    }

    /**
     * 得到index的value.
     *
     * @param index 值的位置.
     * @return 相应的值.
     */
    public Object getValue(int index) {
        return values[index];
    }

    /**
     * 取得键得到的值.
     *
     * @param key 键
     * @return 值.
     */
    public Object get(Object key, Calculator cal) {
        // Linear scan that returns the value of the first matching key; with keys [a, b, a] and
        // values [1, 2, 3], get(a) returns 1. The calculator is not used, and a missing key gives
        // null.
        int size = size();
        for (int i = 0; i < size; i++) {
            if (ComparatorUtils.equals(keys[i], key)) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * 相等判断.
     *
     * @param object 对象.
     * @return 是否在下拉框字典相等.
     */
    public boolean equals(Object object) {
        // Compares the key and value arrays as well as the superclass state.
        return object instanceof CustomDictionary
                && super.equals(object)
                && ComparatorUtils
                .equals(((CustomDictionary) object).keys, this.keys)
                && ComparatorUtils.equals(((CustomDictionary) object).values,
                this.values);
    }

    public Iterator entrys(Calculator cal) {
        return new EntryIterator();
    }

    public Iterator entrys(Calculator cal, int start, int maxRow) {
        // 不支持分页, 返回全部条目
        return entrys(cal);
    }

    private class EntryIterator implements Iterator {

        /**
         * Position of the next entry to return; it only moves forward, so each iterator can be
         * used only once.
         */
        private int next = 0;

        public boolean hasNext() {
            return next < CustomDictionary.this.size();
        }

        public Object next() {
            // Reads the live arrays, so calling next past the end throws; callers must check
            // hasNext first.
            MV mv = new MV(keys[next], values[next]);
            next++;
            return mv;
        }

        public void remove() {

        }
    }


    /**
     * 读取字典
     *
     * @param reader Xml读写器.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String nm = reader.getTagName();
            // Two tag names are accepted for the container and two for its entries; writeXML
            // produces only CustomDictAttr and Dict.
            if ("CustomDictAttr".equals(nm) || "CustomMapAttr".equals(nm)) {
                final List keyList = new ArrayList();
                final List valueList = new ArrayList();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String name = reader.getTagName();
                            if ("Dict".equals(name) || "CustomMap".equals(name)) {
                                // A missing key or value attribute is passed to readDictObject as
                                // null.
                                keyList.add(DataCoreUtils.readDictObject(reader.getAttrAsString("key", null)));
                                valueList.add(DataCoreUtils.readDictObject(reader.getAttrAsString("value", null)));
                            }
                        }
                    }
                });
                // The read pairs replace the arrays outright, bypassing setKV; each entry adds one
                // element to both lists, so the lengths match.
                this.keys = keyList.toArray();
                this.values = valueList.toArray();
            } else if ("Condition".equals(nm)) {
                this.setCondition(TableDataXmlUtils.readCondition(reader));
            }
        }
    }

    /**
     * 写入字典
     *
     * @param writer Xml写出器
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CustomDictAttr");

        int size = size();
        for (int i = 0; i < size; i++) {
            writer.startTAG("Dict").
                    attr("key", DataCoreUtils.writeDictObject(keys[i])).
                    attr("value", DataCoreUtils.writeDictObject(values[i])).
                    end();
        }

        writer.end();


        // The condition is written only when set, as a sibling after the CustomDictAttr element.
        if (this.condition != null) {
            TableDataXmlUtils.writeXMLCondition(writer, this.condition);
        }
    }


    /**
     * 数据字典
     *
     * @return 返回字符串
     */
    public String toString() {
        // Reports only the size, for example CustomDict[DictSize:3] for three pairs.
        return "CustomDict[DictSize:" + this.size() + "]";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public static CustomDictionary customify(Dictionary original) {
        List<Object> originalDictionaryKey = new ArrayList<Object>();
        List originalDictionaryValue = new ArrayList();
        if (original != null) {
            // Entries are listed with a fresh calculator, not one supplied by a caller.
            Iterator iter = original.entrys(Calculator.createCalculator());
            while (iter.hasNext()) {
                Dictionary.MV MV = (Dictionary.MV) iter.next();
                // The entry's model becomes the key and its view becomes the value; a null source
                // gives an empty dictionary.
                originalDictionaryKey.add(MV.getModel());
                originalDictionaryValue.add(MV.getView());
            }
        }
        return new CustomDictionary(originalDictionaryKey.toArray(), originalDictionaryValue.toArray());
    }
}
