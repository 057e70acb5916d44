/*
 * Returns Boolean.TRUE when every argument is empty, and also when there are no arguments at all.
 * The first non-empty argument makes the result FALSE.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.script.Function;

public class ISNULL
	extends AbstractFunction
{

	public ISNULL()
	{
	}

	public Object run(Object args[])
	{
		if(args.length < 1)
			return Boolean.TRUE;
		Object obj1 = Boolean.TRUE;
		for(int i = 0; i < args.length; i++)
		{
			Object obj = null;
			obj = args[i];
			if(!isEmpty(obj))
			{
				obj1 = Boolean.FALSE;
				break;
			}
		}

		return obj1;
	}

	/**
	 * An argument is empty when it is Primitive.NULL, a String that StringUtils.isEmpty accepts,
	 * or an FArray whose elements are all Primitive.NULL. That last case includes an array with no
	 * elements. Any other value counts as non-empty.
	 */
	private boolean isEmpty(Object obj)
	{
		if(Primitive.NULL == obj)
		{
			return true;
		}else if(obj instanceof String)
		{
			return StringUtils.isEmpty((String)obj);
		}
		else if(obj instanceof FArray)
		{
			FArray farray = (FArray)obj;
			boolean result = true;
			for(int k = 0; k < farray.length(); k++){
				if(Primitive.NULL != farray.elementAt(k)){
					result = false;
				}
			}
			return result;
		}
		return false;
	}

	public Type getType()
	{
		return Type.OTHER;
	}
}
