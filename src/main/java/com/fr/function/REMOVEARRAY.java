/*
 * Returns a copy of an array with a run of elements removed, given a 1-based start index and a
 * count. The input array is only read.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractCellFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * REMOVEARRAY - 将Array中某段范围删除掉.
 */
public class REMOVEARRAY extends AbstractCellFunction{

	
	public Object run(Object[] args) {
		if(args.length < 3)
			return Primitive.ERROR_VALUE;
		
		Object arr = args[0];
		Object index = args[1];
		Object count = args[2];
		
		// All three arguments must have the expected types, otherwise the result is ERROR_VALUE.
		if(!(arr instanceof FArray) || !(count instanceof Integer) || !(index instanceof Integer))
			return Primitive.ERROR_VALUE;
		
		FArray f = (FArray)arr;
		int n = Integer.parseInt(index.toString());
		int m = Integer.parseInt(count.toString());

		return splice(f, n, m);
	}

	private FArray splice(FArray arr, int index, int count) {
		FArray remain = new FArray();
		// An index below 1 is treated as 1, and a negative count is treated as 0.
		if(index < 1)
			index = 1;
		if(count < 0)
			count = 0;
		
		// The copy keeps the part before the range and the part after it. For [a,b,c,d,e] with
		// index 2 and count 2, it keeps a, then d and e starting from i = 3.
		for(int i=0; i<index-1 && i<arr.length(); i++){
			remain.add(arr.elementAt(i));
		}
		for(int i=index+count-1; i<arr.length(); i++){
			remain.add(arr.elementAt(i));
		}
		
		return remain;
	}


	public Type getType() {
		return Function.ARRAY;
	}
	
}
