/*
 * Returns the element count of an array, the character count of any other value's string form, and
 * 0 for null.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class LEN
	extends AbstractFunction
{
	public LEN(){}

	public Object run(Object args[])
	{
		if(args.length < 1)
			return Primitive.ERROR_NAME;
		 Object obj = args[0];
		if(obj != null)
			if(obj instanceof FArray)
			{
				FArray farray = (FArray)obj;
				return new Integer(farray.length());
			} else
			{
				// Concatenating with "" produces the string form, so the Integer 12345 gives 5.
				return new Integer((obj + "").length());
			}
		else
			return new Integer(0);
	}

	public Type getType()
	{
		return Type.TEXT;
	}
}
