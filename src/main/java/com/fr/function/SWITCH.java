/*
 * Evaluates the first node once, then compares it with each value node in turn and evaluates only
 * the result node paired with the first match. Value nodes after a match and result nodes that are
 * not chosen are never evaluated.
 */
package com.fr.function;

import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.script.CalculatorEmbeddedFunction;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * 实现SWITCH(表达式, 值1, 结果1, 值2, 结果2, ...)函数
 * 返回第一个与表达式相等的值所对应的结果，都不相等时返回空
 */
public class SWITCH extends CalculatorEmbeddedFunction {

    @Override
    public Object evalExpression(Node[] val) throws UtilEvalError {
        if (val.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Calculator c = getCalculator();

        Object o1 = c.evalValue(val[0]);

        // SWITCH(2, 1, "a", 2, "b") checks val[1], then val[3], matches and returns val[4]. A
        // trailing value with no result is compared but never chosen, so such a call ends with
        // NULL.
        for (int i = 1; i < val.length; i += 2) {
            if (ComparatorUtils.equals(o1, c.evalValue(val[i]))
                    && ((i + 1) < val.length)) {
                return c.eval(val[i + 1]);
            }
        }

        return Primitive.NULL;
    }

    public Type getType() {
        return Function.LOGIC;
    }

}
