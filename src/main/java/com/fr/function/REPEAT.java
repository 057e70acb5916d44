/*
 * Concatenates the text form of a value a given number of times.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * Repeats the given value a number of times into one string.
 *
 */
public class REPEAT extends AbstractFunction{

	@Override
	public Object run(Object[] args) {
		if(args.length < 1)
			return Primitive.ERROR_NAME;
		
		Object obj = args[0];
		int n = 1;
		if(args.length > 1){
			Object arg2 = args[1];
			if(arg2 instanceof Number){
				// A non-numeric count is ignored, which leaves the default of one copy.
				n =  ((Number)arg2).intValue();
			}
		}
		
		// A negative count repeats by its absolute value, so -3 gives three copies. A count of 0
		// gives an empty string, and so does Integer.MIN_VALUE, because its Math.abs stays
		// negative.
		n = Math.abs(n);
		
		StringBuffer sb =  new StringBuffer();
		for(int i=0; i<n; i++){
			sb.append(obj);
		}
		return sb.toString();
	}
	
	public Function.Type getType() {
		return Function.TEXT;
	}
	
}
