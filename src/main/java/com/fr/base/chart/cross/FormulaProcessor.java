package com.fr.base.chart.cross;

/**
 * 专门处理公式的处理器
 */
public interface FormulaProcessor {

    /**
     * 公式的类型
     * @return 返回类型
     */
    public Type getType();

    /**
     * Kind of formula a processor handles, as returned by getType.
     */
    enum Type {
        CALCULATE, DEPENDENCE, SEQUENCE, MOD, EXPAND;
    }

    /**
     * 根据具体处理器的内容进行处理
     *
     * @param parse 处理的内容
     */
    public void dealWith(Object parse);
}
