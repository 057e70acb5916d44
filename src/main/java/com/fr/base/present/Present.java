package com.fr.base.present;

import com.fr.base.Style;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * 形态: 单元格的值显示前的转换(如数据字典、公式), 以及对样式的修改
 */
public interface Present extends XMLable {

    /**
     * 转换要显示的值
     *
     * @param value      原值
     * @param calculator 计算器
     * @return 显示的值
     */
    Object present(Object value, Calculator calculator);

    /**
     * 转换某一单元格要显示的值
     *
     * @param value      原值
     * @param calculator 计算器
     * @param cr         单元格
     * @return 显示的值
     */
    Object present(Object value, Calculator calculator, ColumnRow cr);

    /**
     * 按值修改单元格样式
     */
    Style modifyCellStyle(Style style, Object value);

    /**
     * 值的预处理
     */
    void valuePretreatment(Object value, CalculatorProvider calculator);

    /**
     * 分析关联的单元格
     */
    void analyzeCorrelative(CalculatorProvider calProvider, ExTool exTool, ColumnRow columnRow);

    /**
     * 依赖的单元格与参数
     */
    String[] dependence(CalculatorProvider calProvider);

    /**
     * 设计时的原型对象
     */
    Object getPresentPrototype();

    /**
     * Redeclared public so a form can be cloned through this interface type, not only through its
     * class.
     */
    Object clone() throws CloneNotSupportedException;
}
