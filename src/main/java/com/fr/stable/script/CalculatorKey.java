package com.fr.stable.script;

/**
 * 计算器属性的键, 按引用比较
 */
public final class CalculatorKey {

    private final String name;

    /**
     * The constructor is private and equals is not overridden, so two keys with the same name are
     * still different keys.
     */
    private CalculatorKey(String name) {
        this.name = name;
    }

    /**
     * 创建一个键
     *
     * @param name 键的名字, 只用于显示
     * @return 新的键
     */
    public static CalculatorKey createKey(String name) {
        return new CalculatorKey(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
