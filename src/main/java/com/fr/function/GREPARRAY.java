/*
 * Filters an array by a boolean expression. LambdaFunction evaluates the first argument into an
 * FArray, and run parses the second, still unevaluated node once. It then evaluates that
 * expression for each element, with item bound to the element and index bound to its 1-based
 * position. Elements whose evaluation yields Boolean.TRUE are copied, in their original order,
 * into a new FArray.
 */
package com.fr.function;

import com.fr.base.ParameterMapNameSpace;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;
import com.fr.third.antlr.ANTLRException;

import java.util.HashMap;
import java.util.Map;

/**
 * 按表达式筛选数组的函数
 */
public class GREPARRAY extends LambdaFunction {
    public GREPARRAY() {

    }

    @Override
    public Object run(FArray args, Node[] nodes) {
        if (args == null) {
            return Primitive.NULL;
        }
        // Without a usable expression nothing is filtered, so the input array comes back
        // unchanged. A parse failure below is handled the same way.
        if (nodes == null || nodes.length < 1 || StringUtils.isBlank(nodes[0].toString())) {
            return args;
        }
        Calculator calculator = getCalculator();

        Expression parseNode;
        try {
            parseNode = calculator.parse(nodes[0]);
        } catch (ANTLRException e) {
            log(e.getMessage(), e);
            return args;
        }
        Map parameterMap;
        FArray result = new FArray();
        ParameterMapNameSpace nameSpace;
        for (int i = 0; i < args.length(); i++) {
            parameterMap = new HashMap();
            parameterMap.put("item", args.elementAt(i));
            parameterMap.put("index", i + 1);
            nameSpace = ParameterMapNameSpace.create(parameterMap);
            // Each element gets a fresh namespace that is pushed for its evaluation and removed
            // afterwards, so item and index never carry over to the next element or to the caller.
            calculator.pushNameSpace(nameSpace);

            try {
                Object resVal = calculator.evalValue(parseNode);
                // A non-boolean result, false, or an evaluation error (logged below) drops the
                // element. For example, item > 2 over [1, 3, 5] gives [3, 5].
                if (resVal instanceof Boolean && resVal == Boolean.TRUE) {
                    result.add(args.elementAt(i));
                }
            } catch (UtilEvalError e) {
                log(e.getMessage(), e);
            }
            calculator.removeNameSpace(nameSpace);
        }
        return result;
    }

    @Override
    public Type getType() {
        return ARRAY;
    }


}
