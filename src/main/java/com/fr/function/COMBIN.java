/*
 * Computes the binomial coefficient: the number of ways to choose the second argument's count of
 * items from the first argument's count, returned as a rounded long.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.AssistUtils;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class COMBIN extends AbstractFunction {
    public COMBIN() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 2) {
            return Primitive.ERROR_NAME;
        } else {
            Object number = objs[0];
            Object choose = objs[1];
            // Non-numeric arguments give ERROR_NAME, while numeric but invalid ones give
            // ERROR_VALUE below.
            if (!(number instanceof Number) || !(choose instanceof Number)) {
                return Primitive.ERROR_NAME;
            }

            double dnumber = ((Number) number).doubleValue();
            int number1 = ((Number) number).intValue();
            double dchoose = ((Number) choose).doubleValue();
            int choose1 = ((Number) choose).intValue();
            // Both values must be whole and non-negative, and the chosen count must not exceed the
            // total. For example, 5.5 fails because 5.5 minus its int part 5 is not zero.
            if (number1 >= choose1 && number1 >= 0 && choose1 >= 0 && AssistUtils.equals(dnumber - (double) number1, 0.0) && AssistUtils.equals(dchoose - (double) choose1, 0.0)) {
                double result = combin(number1, choose1);
                // The bound is the largest long as a double, so larger results become ERROR_VALUE.
                // Rounding removes the small error left by exp and log, so a value such as
                // 9.9999999 becomes 10.
                return result > 9.223372036854776E18 ? Primitive.ERROR_VALUE : Math.round(result);
            } else {
                return Primitive.ERROR_VALUE;
            }
        }
    }

    // computed through logarithms of factorials to avoid overflow
    private static double combin(int m, int k) {
        // n is the smaller of k and m-k. The sum of logs over m-n+1..m minus the sum over 1..n is
        // the log of the coefficient. For m=5, k=3: n=2, giving log(4*5) - log(2) = log 10.
        int n = k;
        if (k > m - k) {
            n = m - k;
        }

        double sm = 0.0;
        double sn = 0.0;
        for (int i = m - n + 1; i <= m; ++i) {
            sm += Math.log(i);
        }

        for (int i = 1; i <= n; ++i) {
            sn += Math.log(i);
        }

        return Math.exp(sm - sn);

    }

    public Function.Type getType() {
        return MATH;
    }

}
