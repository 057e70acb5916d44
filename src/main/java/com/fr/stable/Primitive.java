/*
 * Defines four singleton marker values for formula results that are compared by identity. Each has
 * an internal name, used only to restore the singleton after deserialization, and a display text
 * returned by toString.
 */
package com.fr.stable;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * 公式计算中用到的几个特殊值, 只按引用比较.
 * NULL: 空值; ERROR_NAME: 名称无法识别; ERROR_VALUE: 参数值错误; NOFILTER: 不过滤.
 */
public final class Primitive implements Serializable {

    private static final long serialVersionUID = 2427185963520497624L;

    /**
     * 空值, 显示为空字符串
     */
    public static final Primitive NULL = new Primitive("NULL", StringUtils.EMPTY);

    /**
     * 名称错误
     */
    public static final Primitive ERROR_NAME = new Primitive("ERROR_NAME", "#NAME?");

    /**
     * 值错误
     */
    public static final Primitive ERROR_VALUE = new Primitive("ERROR_VALUE", "#VALUE!");

    /**
     * 不过滤, 比较时与任何值都相符
     */
    public static final Primitive NOFILTER = new Primitive("NOFILTER", "NOFILTER");

    private final String name;
    private final String text;

    private Primitive(String name, String text) {
        this.name = name;
        this.text = text;
    }

    /**
     * 反序列化后仍返回同一个常量, 保证按引用比较成立
     */
    private Object readResolve() throws ObjectStreamException {
        // Matches on the name so a deserialized copy is replaced by the existing constant. Any
        // name other than the first three resolves to NOFILTER.
        if (NULL.name.equals(name)) {
            return NULL;
        } else if (ERROR_NAME.name.equals(name)) {
            return ERROR_NAME;
        } else if (ERROR_VALUE.name.equals(name)) {
            return ERROR_VALUE;
        }
        return NOFILTER;
    }

    @Override
    public String toString() {
        return text;
    }
}
