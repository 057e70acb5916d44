/*
 * Base for formula functions that evaluate their argument nodes into values, or hand HA-type
 * functions the raw nodes, then call run. A FormulaException from run becomes a UtilEvalError, and
 * error results are logged with the localized message.
 */
package com.fr.script;

import com.fr.common.annotations.Open;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.exception.FormulaException;
import com.fr.stable.script.Node;

@Open
public abstract class AbstractFunction extends CalculatorEmbeddedFunction {

    @Override
    public Object evalExpression(Node[] nodes) throws UtilEvalError {
        Object result;
        if (getType() == HA) {
            // Functions of this type receive the unevaluated nodes and decide themselves which ones to evaluate
            result = this.tryRun(nodes);
        } else {
            Object[] objects = new Object[nodes.length];

            for (int i = 0; i < nodes.length; i++) {
                objects[i] = getCalculator().evalValue(nodes[i]);
            }
            result = this.tryRun(objects);
        }
        // Error sentinels are compared by identity, and the result is returned unchanged after
        // logging.
        if (result == Primitive.ERROR_VALUE || result == Primitive.ERROR_NAME) {
            String message = InterProviderFactory.getProvider().getLocText("Fine-Core_Base_NS_Cell_Formula") + toString();
            log(message);
        }
        return result;
    }

    /**
     * Because Node[] is also an Object[], the same method passes HA functions their unevaluated
     * nodes.
     */
    private final Object tryRun(Object[] objects) throws UtilEvalError {
        try {
            return this.run(objects);
        } catch (FormulaException e) {
            throw new UtilEvalError(e);
        }
    }


    public abstract Object run(Object[] values) throws FormulaException;
}
