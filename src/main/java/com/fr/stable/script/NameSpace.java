package com.fr.stable.script;

/**
 * 名字空间, 计算公式时按名字查找变量与函数
 */
public interface NameSpace {

    /**
     * 取得变量
     *
     * @param var 变量名, 也可以是单元格(ColumnRowRange)等节点
     * @param calculator 计算器
     * @return 变量的值, 不认识的名字返回null
     */
    Object getVariable(Object var, CalculatorProvider calculator);

    /**
     * 取得函数
     *
     * @param var 函数名
     * @param calculator 计算器
     * @return 函数, 不认识的名字返回null
     */
    Function getMethod(Object var, CalculatorProvider calculator);
}
