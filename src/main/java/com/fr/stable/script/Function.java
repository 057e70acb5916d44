package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.io.Serializable;

/**
 * 公式中可调用的函数.
 * 计算时先设置计算器, 再把参数节点交给evalExpression, 由函数自己决定如何计算参数.
 */
public interface Function extends Serializable {

    /**
     * 函数的分类
     */
    enum Type {
        /** 数组函数 */
        ARRAY,
        /** 日期和时间函数 */
        DATETIME,
        /** 已废弃, 不再列出的函数 */
        DELETE,
        /** 逻辑函数 */
        LOGIC,
        /** 数学和三角函数 */
        MATH,
        /** 其它函数 */
        OTHER,
        /** 报表函数 */
        REPORT,
        /** 文本函数 */
        TEXT,
        /** 高阶函数, 直接接收未计算的参数节点 */
        HA
    }

    /**
     * These constants mirror the enum so implementations can write ARRAY instead of Type.ARRAY.
     * When a Type is added, add a constant here too.
     */
    Type ARRAY = Type.ARRAY;
    Type DATETIME = Type.DATETIME;
    Type DELETE = Type.DELETE;
    Type LOGIC = Type.LOGIC;
    Type MATH = Type.MATH;
    Type OTHER = Type.OTHER;
    Type REPORT = Type.REPORT;
    Type TEXT = Type.TEXT;
    Type HA = Type.HA;

    /**
     * 计算函数
     *
     * @param args 参数节点, 尚未计算
     * @return 函数值
     * @throws UtilEvalError 计算出错
     */
    Object evalExpression(Node[] args) throws UtilEvalError;

    /**
     * 设置计算函数时使用的计算器
     *
     * @param calculator 计算器
     */
    void setCalculator(CalculatorProvider calculator);

    /**
     * 函数的分类
     *
     * @return 分类
     */
    Type getType();

    /**
     * 中文描述
     *
     * @return 描述
     */
    String getCN();

    /**
     * 英文描述
     *
     * @return 描述
     */
    String getEN();
}
