/*
 * Computes the base-10 logarithm of a numeric argument by dividing natural logarithms, so 1000
 * gives about 3.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class LOG10
    extends AbstractFunction
{
    public LOG10()
    {
    }

    public Object run(Object args[])
    {
        if(args.length < 1)
            return Primitive.ERROR_NAME;
        Object value = null;
        Object param = args[0];
        // Only a Number is used. Any other value, including numeric text, gives Integer 0 rather
        // than being converted.
        if(param instanceof Number)
        {
            value = param;
            return FunctionHelper.asNumber(Math.log(((Number) value).doubleValue()) / Math.log(10D));
        } else {
            return new Integer(0);
        }
    }

    public Type getType()
    {
        return Type.MATH;
    }
}
