package com.fr.stable;

import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * 数组(如公式中的FArray), 可以逐个遍历, 可以读写XML
 *
 * @param <T> 元素类型
 */
public interface ArrayProvider<T> extends Iterable<T>, XMLable {

    /**
     * 元素个数
     *
     * @return 个数
     */
    int length();

    /**
     * 第index个元素, 从0开始
     *
     * @param index 位置
     * @return 元素
     */
    T elementAt(int index);

    /**
     * 转为列表
     *
     * @return 列表
     */
    List<T> toList();
}
