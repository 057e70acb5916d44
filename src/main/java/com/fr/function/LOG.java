/*
 * Computes the logarithm of the first argument to the base given as the second, with 10 as the
 * default base.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class LOG
    extends AbstractFunction
{
    public LOG()
    {
    }

    public Object run(Object args[])
    {
        if(args.length < 1)
            return Primitive.ERROR_NAME;
        double value = Utils.objectToNumber(args[0], false).doubleValue();
        double base = 10.0D;
        if(args.length >= 2)
            base = Utils.objectToNumber(args[1], false).doubleValue();

        // Changes base through natural logarithms, so LOG(8, 2) is ln 8 / ln 2, about 3. A base of
        // 1 makes the divisor 0, so the quotient is infinite or NaN.
        return FunctionHelper.asNumber(Math.log(value) / Math.log(base));
    }

    public Type getType()
    {
        return Type.MATH;
    }
}
