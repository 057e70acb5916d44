/*
 * Returns the square root of the first argument as a Double. Only vals[0] is read, and a
 * non-numeric first argument or no arguments give ERROR_NAME.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class SQRT extends AbstractFunction
{

    /**
     * 返回1个Double
     */
    public Object run(Object[] vals)
    {
        if (vals.length < 1)
        {
            return Primitive.ERROR_NAME;
        } else
        {
            Object value = vals[0];
            if(value instanceof Number)
            {
                // A negative number gives NaN, as Math.sqrt does.
                return new Double(Math.sqrt(((Number)value).doubleValue()));
            }
            return Primitive.ERROR_NAME;
        }
    }

    public Type getType()
    {
        return Function.MATH;
    }

}
