/*
 * Implements a conditional that receives unevaluated nodes, so only the chosen branch is ever
 * evaluated.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.Calculator;
import com.fr.script.CalculatorEmbeddedFunction;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

public class IF extends CalculatorEmbeddedFunction {
    public IF() {
    }

    public Object evalExpression(Node[] args) throws UtilEvalError {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }
        Calculator calculator = getCalculator();
        Object obj = calculator.evalValue(args[0]);
        // The condition counts as true when it is Boolean true, or when its string form reads
        // "true" in any letter case, as Boolean.valueOf accepts it. Anything else selects the else
        // branch.
        if (obj instanceof Boolean && ((Boolean) obj).booleanValue() || Boolean.valueOf(Utils.objectToString(obj)).booleanValue()) {

            return calculator.eval(args[1]);

        } else {
            return calculator.eval(args[2]);
        }
    }

    public Type getType() {
        return Type.LOGIC;
    }
    
}
