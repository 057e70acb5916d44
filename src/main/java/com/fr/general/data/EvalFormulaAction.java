/*
 * Chooses how a formula string is evaluated against a CalculatorProvider: EVAL_STRING hands the
 * string straight to evalValue, while EVAL_EXPRESSION first parses it into an Expression and then
 * evaluates that. Both log any failure and return Primitive.NULL instead of throwing, and the base
 * eval also returns Primitive.NULL.
 */
package com.fr.general.data;

import com.fr.common.annotations.Open;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;

/**
 *
 * 解析公式的动作定义
 */
@Open
public enum  EvalFormulaAction {
    /**
     * 对公式字符串进行自定义format处理
     */
    EVAL_STRING {
        public Object eval(CalculatorProvider calculator, String formula) {
            try {
                return calculator.evalValue(formula);
            } catch (UtilEvalError utilEvalError) {
                FineLoggerFactory.getLogger().error(utilEvalError.getMessage(), utilEvalError);
                return Primitive.NULL;
            }

        }
    },
    /**
     * 对公式format的高级做法
     */
    EVAL_EXPRESSION {
        public Object eval(CalculatorProvider calculator, String formula) {
            try {
                Expression expression = calculator.parse(formula);
                return calculator.evalValue(expression);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return Primitive.NULL;
            }

        }
    };

    /**
     * 解析公式
     * @param formula 公式
     * @param calculator 以公式为内容的calculatorProvider
     * @return 解析后的公式值
     */
    public Object eval(CalculatorProvider calculator, String formula) {
        return Primitive.NULL;
    }
}
