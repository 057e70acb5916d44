/*
 * Hands out increasing sequence numbers per category, starting at 1. The counters live in a map
 * stored as an attribute of the current calculator under SEQMAP, so each calculator keeps its own
 * numbering from call to call.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

import java.util.HashMap;
import java.util.Map;

public class SEQ extends AbstractFunction{

	/**
	 * This key holds the per-calculator map from each category to the last number issued.
	 */
	public static final CalculatorKey SEQMAP = CalculatorKey.createKey("SEQMAP");

	/**
	 * A null or missing category is mapped to this shared key, so all such calls share one
	 * counter.
	 */
	private static final Object NULL = new Object();

	@Override
	public Object run(Object[] args) {
		Object category = null;
		if (args.length > 0) {
			category = args[0];
		}
		if (category == null) {
			category = NULL;
		}
		
		CalculatorProvider cal = getCalculator();
		Map seqMap = null;
		Object o = cal.getAttribute(SEQMAP);
		if (o instanceof Map) {
			seqMap = (Map) o;
		} else {
			seqMap = new HashMap();
		    cal.setAttribute(SEQMAP, seqMap);
		}
		
		Integer seq = null;
		// The read, increment and write happen under one lock on the static key, so concurrent
		// calls on one map never get the same number. SEQ("a") called three times gives 1, 2 and
		// 3, and then SEQ("b") gives 1.
		synchronized (SEQMAP) {
			Object preValue = seqMap.get(category);
			if (preValue instanceof Integer) {
				seq = new Integer(((Integer) preValue).intValue() + 1);
			} else {
				seq = new Integer(1);
			}
			
			seqMap.put(category, seq);
		}
		
		return seq;
	}

	@Override
	public Type getType() {
		return Function.OTHER;
	}

}
