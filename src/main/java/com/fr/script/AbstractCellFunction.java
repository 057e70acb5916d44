/*
 * Base for cell functions that evaluate every argument node in order, convert each result to a
 * plain value, and pass the resulting array to run.
 */
package com.fr.script;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.Node;

public abstract class AbstractCellFunction extends CalculatorEmbeddedFunction {

    public abstract Object run(Object[] values);

    @Override
    public String getCN() {
        return "";
    }

    @Override
    public String getEN() {
        return "";
    }

    @Override
    public Object evalExpression(Node[] nodes) throws UtilEvalError {

        Object[] objects = new Object[nodes.length];

        for (int i = 0; i < nodes.length; i++) {
            Object o = this.getCalculator().eval(nodes[i]);
            // The value converter turns raw evaluation results into plain values, so run never
            // sees unconverted calculator output.
            objects[i] = CalculatorProviderContext.getValueConverter().result2Value(o);
        }
        return this.run(objects);
    }
}
