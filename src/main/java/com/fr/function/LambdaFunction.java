/*
 * Base class for higher-order array functions. evalExpression evaluates the first argument node
 * into an array and passes it, together with the remaining still-unevaluated node, to the
 * subclass's run. Exactly two arguments are required; any other count gives ERROR_VALUE.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.CalculatorEmbeddedFunction;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

/**
 * 高阶函数前半部分，LambdaFunction主要处理，参数解析及返回值情况。
 */
public abstract class LambdaFunction extends CalculatorEmbeddedFunction {
    @Override
    public Object evalExpression(Node args[])
        throws UtilEvalError
    {
        if (args.length != 2){
            return Primitive.ERROR_VALUE;
        }

        if (args[0] == null){
            return Primitive.NULL;
        }

        Object arrObj = getCalculator().evalValue(args[0]);

        FArray array = new FArray();
        // A single non-array value is wrapped in a one-element FArray, so run always receives an
        // array.
        if(!(arrObj instanceof FArray)){
            array.add(arrObj);
        }else {
            array = (FArray) arrObj;
        }

        return run(array, ArrayUtils.subarray(args, 1, args.length));
    }
    /**
     * Receives the evaluated array and the unevaluated lambda nodes, which the implementation
     * parses and evaluates itself.
     */
    public abstract Object run(FArray param, Node lambda[]);
}
