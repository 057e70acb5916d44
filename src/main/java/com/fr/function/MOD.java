/*
 * Computes a remainder whose sign follows the divisor. Big-number arguments are truncated to
 * integers and use BigInteger.mod, while other numbers are cut to int and adjusted after Java's %
 * operator.
 */
package com.fr.function;

import com.fr.stable.OperationUtils;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * 取余数函数
 */
public class MOD extends MathFunction {

    protected Object decimalOperation(BigDecimal dividend, BigDecimal divisor) {
        BigInteger dividendBigInteger = dividend.toBigInteger();
        BigInteger divisorBigInteger = divisor.toBigInteger();
        return dividendBigInteger.mod(divisorBigInteger);
    }

    /**
     * 两个数
     * @param dividendNum 被除数
     * @param divisorNum 除数
     * @return 余数
     */
    protected Object defaultOperation(Number dividendNum, Number divisorNum) {
        // intValue drops fractions, so 7.9 mod 2 is handled as 7 mod 2.
        int dividend = dividendNum.intValue();
        int devisor = divisorNum.intValue();
        // A zero divisor returns the infinity marker instead of letting % throw
        // ArithmeticException.
        if (devisor == 0) {
            return OperationUtils.POSITIVE_INFINITY;
        }
        int residue = dividend % devisor;
        // 余数符号与除数一致
        if (residue != 0 && (residue > 0) != (devisor > 0)) {
            residue += devisor;
        }
        return new Integer(residue);
    }

}
