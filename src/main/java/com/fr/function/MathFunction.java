/*
 * Base for two-argument math functions. run converts both arguments to numbers and hands them to a
 * subclass hook: decimalOperation when either is a BigInteger or BigDecimal, defaultOperation
 * otherwise. Subclasses such as MOD supply only the two hooks, and the category is MATH.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class MathFunction extends AbstractFunction {
	@Override
	public Type getType() {
		return MATH;
	}

	/**
	 * 主要是重写{@link #run(Object[])}
	 * 
	 * @param args
	 *            参数列表.
	 * @return 函数值
	 */
	@Override
	public Object run(Object[] args) {
		if (args.length < 2) {
			return Primitive.ERROR_NAME;
		}

		Number dividendNum = Utils.objectToNumber(args[0], false);
		Number divisorNum = Utils.objectToNumber(args[1], false);
		// One big operand is enough to take the decimal path, so a plain Integer paired with a
		// BigDecimal is widened through castDeci.
		if (isBigNumber(dividendNum, divisorNum)) {
			return decimalOperation(castDeci(dividendNum), castDeci(divisorNum));
		}

		return defaultOperation(dividendNum, divisorNum);
	}

	// 主要方法.
	protected abstract Object decimalOperation(BigDecimal dividend, BigDecimal divisor);

	// 主要方法.
	protected abstract Object defaultOperation(Number dividendNum, Number divisorNum);

	/**
	 * 判断是否有大数字.
	 */
	private boolean isBigNumber(Number dividend, Number divisor) {
		return dividend instanceof BigInteger || dividend instanceof BigDecimal || divisor instanceof BigInteger
				|| divisor instanceof BigDecimal;
	}

	protected BigDecimal castDeci(Number num) {
		if (num instanceof BigDecimal) {
			return (BigDecimal) num;
		}
		// Going through toString keeps the digits as printed, so a Double 0.1 becomes BigDecimal
		// 0.1 rather than the long binary expansion new BigDecimal(double) would give.
		return new BigDecimal(num.toString());
	}

}
