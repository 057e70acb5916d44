/*
 * Computes the natural logarithm of an argument converted by Utils.objectToNumber.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class LN
	extends AbstractFunction
{
	public LN()
	{
	}

	public Object run(Object args[])
	{
		if(args.length < 1)
			return Primitive.ERROR_NAME;
		double value = Utils.objectToNumber(args[0], false).doubleValue();
		
			
		// Math.log gives NaN for negative input and negative infinity for 0, before
		// FunctionHelper.asNumber wraps the result.
		return FunctionHelper.asNumber(Math.log(value));
	}

	public Type getType()
	{
		return Type.MATH;
	}
}
