/*
 * Returns a random whole number between the two arguments inclusive, taken in either order, as a
 * BigInteger drawn from a shared static RandomDataGenerator. Equal bounds return that bound, and
 * missing or non-numeric arguments give the name error marker.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;
import com.fr.third.org.apache.commons.math3.random.RandomDataGenerator;

import java.math.BigInteger;

/**
 * Randbetween(min,max)
 *  返回 min~max之间的一个随机数
 */
public class RANDBETWEEN extends AbstractFunction {
	private static final RandomDataGenerator GENERATOR = new RandomDataGenerator();

	public Object run(Object args[]) {
		if (args.length < 2) {
			return Primitive.ERROR_NAME;
		}
		Object minObj = args[0];
		Object maxObj = args[1];
		if (minObj instanceof Number && maxObj instanceof Number) {
			// longValue drops fractions, so a bound of 1.9 is used as 1.
			long max = ((Number) maxObj).longValue();
			long min = ((Number) minObj).longValue();
			// fot min=max
			if (Math.max(max, min) == Math.min(max, min)) {
				// Equal bounds return a Long here rather than a BigInteger.
				return Math.min(max, min);
			}
			long range = max > min ? (max - min) : (min - max);
			// range goes negative only when the subtraction overflows long, e.g. bounds
			// Long.MIN_VALUE and Long.MAX_VALUE, and then the value error marker is returned.
			if (range < 0) {
				return Primitive.ERROR_VALUE;
			}
			/*
			 * the randomDataGenerator not good fit for the sample distribution 。
			 */
			long randomLong = GENERATOR.nextLong(0, range);
			// nextLong(0, range) includes both ends, so adding the lower bound gives a value from
			// min to max; bounds 5 and 3 give range 2 and results 3, 4 or 5.
			String numStr = String.valueOf(randomLong + Math.min(max, min));
			return new BigInteger(numStr);
		}
		return Primitive.ERROR_NAME;
	}

	public Type getType() {
		return Function.MATH;
	}
}
