/*
 * Computes the rank of a value among a set of numbers. The first argument is the value, the last
 * is the order flag, and everything between is collected into one list as numbers, booleans (0 or
 * 1) or FArray contents. The list is sorted ascending and then scanned from one end or the other,
 * depending on the flag.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.AssistUtils;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RANK extends AbstractFunction{



	
	public Object run(Object[] args) {
		if (args.length < 3)
			return Primitive.ERROR_NAME;

		double val = 0;
		List lstElems = new LinkedList();
		boolean dec = false;
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			double d = 0;

			if (arg instanceof Number) {
				d = ((Number) arg).doubleValue();

			}else if (arg instanceof Boolean) {
				if ((Boolean)arg) {
					d = 1;
				}
			} else if (i == 0 || i == (args.length - 1) || !(arg instanceof FArray)) {
				arg = null;
			}
			
			//排序的开始判断
			if (i == 0) {
				// The value to rank must be a number or boolean, otherwise the result is
				// ERROR_NAME.
				if (arg == null)
					return Primitive.ERROR_NAME;
				val = d;
				continue;
			}
			if (i == (args.length - 1)) {
				// A non-zero last argument selects ascending rank. A non-numeric last argument
				// leaves d at 0, which means descending.
				if(!AssistUtils.equals(d, 0)) {
					dec = true;
				}
				continue;
			}
			
			if(arg instanceof FArray){
				for(int j = 0; j < ((FArray)arg).length(); j++){
					// Array elements are added as they are, and they must be Numbers for the cast
					// below.
					lstElems.add(((FArray)arg).elementAt(j));
				}
			}else{
				if(arg == null){
					continue;
				}
				
				lstElems.add(new Double(d));
			}
		}
		
		int nLen = lstElems.size();
		double[] vals = new double[nLen];
		int nIndex = 0;
		for(Iterator it = lstElems.iterator(); it.hasNext(); ){
			vals[nIndex] = ((Number)it.next()).doubleValue();
			nIndex++;
		}
		
		Arrays.sort(vals);

		int res = 0;
		if (dec == false) {
			// Descending rank scans from the largest entry down. For sorted {1,3,5,5} and value 5,
			// the match at res 4 becomes 4-4+1 = 1, so ties share the best rank.
			for (res = nLen; res > 0; res--) {
				if (AssistUtils.equals(val, vals[res - 1])) {
					res = nLen - res + 1;
					break;
				}
			}
		} else {
			// Ascending rank takes the first equal entry, which gives 3 for value 5 in {1,3,5,5}.
			// When nothing matches, both loops report 0.
			for (res = 1; res < nLen + 1; res++) {
				if (AssistUtils.equals(val, vals[res - 1])) {
					break;
				}
			}

			if (res == nLen + 1)
				res = 0;
		}

		return new Integer(res);
	}
	
	public Type getType() {
		return Function.OTHER;
	}
}
