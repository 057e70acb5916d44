/*
 * Returns a new array holding the elements of the given FArray in reverse order, and leaves the
 * input unchanged.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractCellFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * REVERSEARRAY - 数组逆序.
 *
 */
public class REVERSEARRAY extends AbstractCellFunction{

	@Override
	public Object run(Object[] args) {
		if(args.length != 1)
			return Primitive.ERROR_VALUE;
		Object o = args[0];
		if(!(o instanceof FArray))
			return Primitive.ERROR_VALUE;
		FArray arr = (FArray)o;
		
		FArray f = new FArray();
		// The loop walks indexes from length-1 down to 0, so an empty array yields an empty
		// result.
		for(int i=arr.length(); i>0; i--){
			f.add(arr.elementAt(i-1));
		}
		
		return f;
	}
	
	public Type getType() {
		return Function.ARRAY;
	}
	

}
