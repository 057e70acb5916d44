package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;
import com.fr.third.antlr.ANTLRException;

/**
 * 计算器: 解析并计算公式, 按名字空间栈查找变量与函数, 并保存计算时的属性
 */
public interface CalculatorProvider {

    /**
     * 计算公式文本
     *
     * @param statement 公式, 可带开头的等号
     * @return 结果, 可能是Primitive等特殊值
     * @throws UtilEvalError 计算出错
     */
    Object eval(String statement) throws UtilEvalError;

    /**
     * 计算节点
     *
     * @param node 节点
     * @return 结果
     * @throws UtilEvalError 计算出错
     */
    Object eval(Node node) throws UtilEvalError;

    /**
     * 计算公式对象, 不改变公式中保存的结果
     *
     * @param formula 公式
     * @return 结果
     * @throws UtilEvalError 计算出错
     */
    Object eval(FormulaProvider formula) throws UtilEvalError;

    /**
     * 计算公式文本, 结果中的公式对象取其值
     *
     * @param statement 公式
     * @return 值
     * @throws UtilEvalError 计算出错
     */
    Object evalValue(String statement) throws UtilEvalError;

    /**
     * 计算节点, 结果中的公式对象取其值
     *
     * @param node 节点
     * @return 值
     * @throws UtilEvalError 计算出错
     */
    Object evalValue(Node node) throws UtilEvalError;

    /**
     * 计算公式对象的值, 不改变公式中保存的结果
     *
     * @param formula 公式
     * @return 值
     * @throws UtilEvalError 计算出错
     */
    Object evalValue(FormulaProvider formula) throws UtilEvalError;

    /**
     * 解析公式
     *
     * @param statement 公式文本或节点
     * @return 表达式
     * @throws ANTLRException 公式有语法错误
     */
    Expression parse(Object statement) throws ANTLRException;

    /**
     * 以cr为当前位置表达公式, 返回表达后的公式文本
     *
     * @param cr        当前位置
     * @param statement 公式
     * @return 公式文本
     */
    String exStatement(ColumnRow cr, String statement);

    /**
     * 按名字空间栈查找变量
     *
     * @param var 变量名或节点
     * @return 变量的值, 找不到时为null
     */
    Object resolveVariable(Object var);

    /**
     * 按名字空间栈查找函数
     *
     * @param name 函数名
     * @return 函数, 找不到时为null
     */
    Function resolveMethod(Object name);

    /**
     * 压入名字空间, 后压入的先查找
     *
     * @param nameSpace 名字空间
     */
    void pushNameSpace(NameSpace nameSpace);

    /**
     * 移除名字空间
     *
     * @param nameSpace 名字空间
     * @return 是否移除了
     */
    boolean removeNameSpace(NameSpace nameSpace);

    /**
     * 取属性
     *
     * @param key 键
     * @return 值
     */
    Object getAttribute(Object key);

    /**
     * 设置属性
     *
     * @param key   键
     * @param value 值
     */
    void setAttribute(Object key, Object value);
}
