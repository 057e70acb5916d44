/*
 * Logical OR over unevaluated expression nodes. Each node is evaluated in order through the
 * calculator, stopping at the first true Boolean, so later expressions are never evaluated.
 */
package com.fr.function;

import com.fr.script.Calculator;
import com.fr.script.CalculatorEmbeddedFunction;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

public class OR extends CalculatorEmbeddedFunction {

    @Override
    public Object evalExpression(Node[] exprs) throws UtilEvalError {
        Calculator calculator = getCalculator();

        boolean result = false;

        for (int i = 0; i < exprs.length; i++) {
            Object value = calculator.evalValue(exprs[i]);
            // Non-Boolean results are skipped rather than converted, so an argument of 1 or "true"
            // leaves the result false; no expressions also give false.
            if (value instanceof Boolean) {
                result |= ((Boolean) value).booleanValue();
                if (result) {
                    break;
                }
            }
        }

        return Boolean.valueOf(result);
    }

    @Override
    public Type getType() {
        return LOGIC;
    }
}
