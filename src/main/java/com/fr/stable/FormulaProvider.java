package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.xml.XMLable;
import com.fr.third.antlr.ANTLRException;

/**
 * 公式: 以"="开头的表达式, 以及计算后保留的结果
 */
public interface FormulaProvider extends XMLable, ColumnRowModifier, DependenceProvider {

    /**
     * 公式内容, 带开头的"="
     *
     * @return 内容
     */
    String getContent();

    /**
     * 公式内容, 不带开头的"="
     *
     * @return 内容
     */
    String getPureContent();

    /**
     * 设置公式内容, 开头的"="可有可无
     *
     * @param content 内容
     */
    void setContent(String content);

    /**
     * 计算后的结果
     *
     * @return 结果, 没有计算过时为null
     */
    Object getResult();

    /**
     * 设置计算后的结果
     *
     * @param result 结果
     */
    void setResult(Object result);

    /**
     * 是否保留计算结果
     *
     * @return 保留返回true
     */
    boolean isReserveInResult();

    /**
     * 填报或分析时是否仍然计算
     *
     * @return 计算返回true
     */
    boolean isReserveOnWriteOrAnaly();

    /**
     * 是否空公式(只有"=")
     *
     * @return 空公式返回true
     */
    boolean isEmpty();

    /**
     * 解析为表达式
     *
     * @param calculator 算子
     * @return 表达式
     * @throws ANTLRException 公式语法错误
     */
    Expression parse(CalculatorProvider calculator) throws ANTLRException;

    /**
     * 用算子计算公式的值
     *
     * @param calculator 算子
     * @return 值
     * @throws UtilEvalError 计算出错
     */
    Object evalValue(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * 写入XML时的类型标签, 如普通公式为 "Formula"
     *
     * @return 标签
     */
    String getXmlTag();
}
