/*
 * Rounds a number down to an integer. Text is parsed first as an int and then as a double. Results
 * at or above Integer.MAX_VALUE, or at or below Integer.MIN_VALUE, come back as a Long instead of
 * an Integer.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;
import com.fr.third.org.apache.commons.math3.util.MathUtils;

public class INT
	extends AbstractFunction
{

	public INT()
	{
	}

	public Object run(Object args[])
	{
		if(args.length < 1)
			return Primitive.ERROR_NAME;
		Object obj = args[0];
		// Non-numeric values go through their string form. Text that parses as neither an int nor
		// a double, such as "abc", gives ERROR_VALUE.
		if(obj != null && !(obj instanceof Number))
		{
			obj = obj.toString();
			try
			{
				int i = Integer.parseInt((String)obj);
				obj = new Integer(i);
			}
			catch(Exception exception)
			{
				try
				{
					double d = Double.parseDouble((String)obj);
					obj = new Double(d);
				}
				catch(Exception exception1)
				{
					return Primitive.ERROR_VALUE;
				}
			}
		}
		if(obj != null)
		{
			double value = ((Number)obj).doubleValue();
			if(value >= 0) {
                // For values of 0 and above, truncating toward zero is the same as rounding down,
                // so 3.7 gives 3.
                return positiveInteger((Number) obj, value);
            }else{
                return negativeInteger((Number) obj, value);
            }
		} else
		{
			return Primitive.ERROR_NAME;
		}
	}

    private Object positiveInteger(Number obj, double value) {
        if(value < Integer.MAX_VALUE){
            return new Integer(obj.intValue());
        }else{
            return new Long(obj.longValue());
        }
    }

    /**
     * Negative values need extra care because intValue and longValue truncate toward zero. A whole
     * value is kept as it is, while a fractional one is truncated and then lowered by one: -2.5
     * truncates to -2 and becomes -3.
     */
    private Object negativeInteger(Number obj, double value) {
        if(isInteger(value)){
            if(greaterThanIntegerLimit(value)){
                return new Integer(obj.intValue());
            }else{
                return new Long(obj.longValue());
            }
        }else{
            if(greaterThanIntegerLimit(value)){
                return new Integer(obj.intValue() - 1);
            }else{
                return new Long(obj.longValue() - 1);
            }
        }
    }

    public Type getType()
	{
		return Type.MATH;
	}

    /**
     * A value counts as whole when its floor and ceiling agree, as compared by the commons-math
     * MathUtils.equals.
     */
    private static boolean isInteger(double n) {
        return MathUtils.equals(Math.floor(n), Math.ceil(n));
    }

    private static boolean greaterThanIntegerLimit(double n) {
        return n > Integer.MIN_VALUE;
    }
}
