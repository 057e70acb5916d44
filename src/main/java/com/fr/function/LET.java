/*
 * Binds names to values for a single expression. The arguments are name, value pairs followed by
 * the body, so an even argument count gives ERROR_NAME.
 */
package com.fr.function;

import com.fr.base.ParameterMapNameSpace;
import com.fr.script.Calculator;
import com.fr.script.CalculatorEmbeddedFunction;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LET
    extends CalculatorEmbeddedFunction
{
    /**
     * A name must start with a letter and continue with letters, digits or underscores: x1 passes,
     * but 1x and _x do not.
     */
    static public Pattern VariablePattern = Pattern.compile("^[A-Za-z]+\\w*$");

    public LET()
    {
    }

    public Object evalExpression(Node args[])
        throws UtilEvalError
    {
        if(args.length % 2 == 0)
            return Primitive.ERROR_NAME;
        Calculator calculator = getCalculator();
        Map map = new HashMap();
        for(int i = 0; i < args.length - 1; i += 2)
        {
            // Every value is evaluated before the namespace is pushed, so a value cannot see names
            // bound earlier in the same call.
            String name = args[i].exString(calculator);
            Matcher matcher = VariablePattern.matcher(name);
            boolean isVariableName = matcher.find();
            // A name that fails the pattern is skipped, and its value expression is never
            // evaluated. A repeated name keeps its last value.
            if(isVariableName)
                map.put(name, calculator.eval(args[i + 1]));
        }

        ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(map);
        calculator.pushNameSpace(nameSpace);
        // The body sees the bindings, so LET("a", 1, "b", 2, a + b) gives 3. The namespace is
        // removed afterwards, so the bindings do not outlive the call.
        Object retValue = calculator.eval(args[args.length - 1]);
        calculator.removeNameSpace(nameSpace);
        return retValue;
    }

    public Type getType()
    {
        return Type.OTHER;
    }
}
