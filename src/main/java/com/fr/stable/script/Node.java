package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.io.Serializable;
import java.util.List;

/**
 * 公式语法树的节点.
 * 由公式解析得到, 通过计算器计算出结果, 也可以打印回公式文本.
 */
public interface Node extends Serializable {

    /**
     * 计算节点的值
     *
     * @param p 计算器
     * @return 节点的值
     * @throws UtilEvalError 计算出错
     */
    Object eval(CalculatorProvider p) throws UtilEvalError;

    /**
     * 遍历节点, 把所有最小单元(Tiny)交给hunter
     *
     * @param hunter 收集者
     */
    void traversal4Tiny(TinyHunter hunter);

    /**
     * 用计算器表达节点, 变量与单元格按名字原样输出
     *
     * @param p 计算器
     * @return 表达式文本
     */
    String exString(CalculatorProvider p);

    /**
     * 单元格从(originCol, originRow)移动到(newColumn, newRow)后的公式文本,
     * 相对引用的单元格跟着平移
     *
     * @param originCol 原列
     * @param originRow 原行
     * @param newColumn 新列
     * @param newRow    新行
     * @param isCut     是否剪切, 剪切时引用不平移
     * @return 公式文本
     */
    String getExpression(int originCol, int originRow, int newColumn, int newRow, boolean isCut);

    /**
     * 节点中用到的参数名与单元格名
     *
     * @return 名字数组
     */
    String[] parserParameter();

    /**
     * 节点中用到的参数名, 不含单元格
     *
     * @return 参数名数组
     */
    String[] parserParameterNoColumnRow();

    /**
     * 是否需要推迟到分页计算时才能计算
     *
     * @return 需要推迟返回true
     */
    boolean delay4PageCal();

    /**
     * 收集节点中引用的单元格区域(ColumnRowRange)
     *
     * @param list 结果列表
     */
    void trav4HuntSIL(List list);

    /**
     * 收集节点中的数据集函数调用(DatasetFunctionCall等块级调用)
     *
     * @param list 结果列表
     */
    void trav4HuntBIL(List list);
}
