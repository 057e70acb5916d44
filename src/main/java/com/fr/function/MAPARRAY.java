/*
 * Transforms every array element by an expression. LambdaFunction supplies the evaluated array,
 * and run parses the lambda node once. For each element it binds item to the element and index to
 * its 1-based position, then collects the evaluated value into a new FArray. For example, item * 2
 * over [1, 2, 3] gives [2, 4, 6].
 */
package com.fr.function;

import com.fr.base.ParameterMapNameSpace;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;
import com.fr.third.antlr.ANTLRException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MAPARRAY
    extends LambdaFunction
{
    public MAPARRAY()
    {
    }

    @Override
    public Object run(FArray args, Node lambdaExpression[])
    {
        Calculator calculator = getCalculator();
        // A null array or a null lambda gives ERROR_NAME.
        if(null != args && null != lambdaExpression)
        {
            Expression parseNode;
            try
            {
                parseNode = calculator.parse(lambdaExpression[0]);
            } catch (ANTLRException e) {
                log(e.getMessage(), e);
                // A parse failure is logged, and the input array is returned unchanged.
                return args;
            }
            Iterator iterator = args.iterator();
            FArray result = new FArray();
            Map parameterMap;
            int index;
            // index counts input elements rather than results, so it stays tied to the input
            // position even after an element is skipped.
            for(index = 0,
                       parameterMap = null;
                       iterator.hasNext();
                       index++)
            {
                Object itemVal = iterator.next();
                parameterMap = new HashMap();
                parameterMap.put("item", itemVal);
                parameterMap.put("index", new Integer(index + 1));
                ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(parameterMap);
                // The namespace is pushed and removed for each element, so each evaluation sees
                // fresh bindings and none remain afterwards.
                calculator.pushNameSpace(nameSpace);
                // An evaluation error is logged and the element adds nothing, so the result can be
                // shorter than the input, with later values shifted forward.
                try{
                    result.add(calculator.evalValue(parseNode));
                } catch (UtilEvalError e) {
                    log(e.getMessage(), e);
                }
                calculator.removeNameSpace(nameSpace);
            }

            return result;
        } else
        {
            return Primitive.ERROR_NAME;
        }
    }

    public Type getType()
    {
        return Type.ARRAY;
    }
}
