/*
 * Wraps an ArrayList that each instance owns, so the constructors and clone copy their input. XML
 * reading adds one O child per call, and writing emits one object per element in list order.
 */
package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 公式中的数组, 元素可以是任意对象(包括FArray).
 * 写入XML时每个元素写成一个O节点.
 *
 * @param <T> 元素类型
 */
public class FArray<T> implements ArrayProvider<T> {

    private static final long serialVersionUID = -3437744526427163214L;

    private List<T> list;

    public FArray() {
        this.list = new ArrayList<T>();
    }

    public FArray(T[] array) {
        // A null array or collection gives an empty list, and the copy means later changes to the
        // argument do not reach this array.
        this.list = array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }

    public FArray(Collection<? extends T> collection) {
        this.list = collection == null ? new ArrayList<T>() : new ArrayList<T>(collection);
    }

    /**
     * 元素个数
     */
    @Override
    public int length() {
        return list.size();
    }

    /**
     * 第index个元素, 从0开始
     */
    @Override
    public T elementAt(int index) {
        // Indices run from 0 to length() - 1; any other index throws IndexOutOfBoundsException
        // from the list.
        return list.get(index);
    }

    /**
     * 在末尾加一个元素
     *
     * @param value 元素
     */
    public void add(T value) {
        list.add(value);
    }

    /**
     * 在末尾加一个元素, 元素是数组时也作为一个元素加入, 不展开
     *
     * @param value 元素
     */
    public void simpleAdd(T value) {
        list.add(value);
    }

    /**
     * 移除第index个元素
     *
     * @param index 位置
     * @return 被移除的元素
     */
    public T removeElement(int index) {
        return list.remove(index);
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }

    /**
     * 转为列表(复制)
     */
    @Override
    public List<T> toList() {
        return new ArrayList<T>(list);
    }

    /**
     * 转为集合, 保持顺序, 去掉重复
     *
     * @return 集合
     */
    public Set<T> toSet() {
        // Keeps the first occurrence of each duplicate in order, so 1,2,1 gives {1,2}.
        return new LinkedHashSet<T>(list);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Called once per child node; tags other than O are skipped.
        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            list.add((T) GeneralXMLTools.readObject(reader));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        for (T value : list) {
            GeneralXMLTools.writeObject(writer, value);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        FArray<T> cloned = (FArray<T>) super.clone();
        // The list is copied, but its elements are shared with the original.
        cloned.list = new ArrayList<T>(this.list);
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FArray && ComparatorUtils.equals(this.list, ((FArray) obj).list);
    }

    @Override
    public int hashCode() {
        // Derived from the hashes of the list's elements, taken in order.
        return list.hashCode();
    }

    /**
     * 元素以逗号分隔, 不带括号
     */
    @Override
    public String toString() {
        // An empty array prints as an empty string, and elements 1, 2, 3 print as 1,2,3.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(GeneralUtils.objectToString(list.get(i)));
        }
        return sb.toString();
    }
}
