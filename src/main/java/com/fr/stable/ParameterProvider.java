package com.fr.stable;

import com.fr.stable.xml.XMLable;

/**
 * 参数: 名字和值, 值可以是普通值或公式
 */
public interface ParameterProvider extends XMLable, DependenceProvider {

    /**
     * 参数名
     *
     * @return 名字
     */
    String getName();

    /**
     * 参数值
     *
     * @return 值
     */
    Object getValue();

    /**
     * 设置参数值
     *
     * @param value 值
     */
    void setValue(Object value);

    /**
     * 参数值的文本
     *
     * @return 文本, 没有值时为空字符串
     */
    String valueToString();

    /**
     * 写入XML时的标签名, 读取时按标签名找到参数的类型
     *
     * @return 标签名
     */
    String xmlTag();

    /**
     * 新建一个同类型的空参数
     *
     * @return 新的参数
     */
    Object newInstance();
}
