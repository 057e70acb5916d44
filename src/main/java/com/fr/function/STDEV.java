/*
 * Computes the sample standard deviation, dividing by n - 1, of either a single FArray argument or
 * all arguments taken as one array. Every element must parse as a double from its string form. Any
 * exception in the block falls through to ERROR_VALUE.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * 统计指定的数据的标准偏差，STDEV 假设其参数是样本中的一个或多个总体，采用 n-1 法 如果数据代表整个总体，则应该使用STDEVP
 * STDEV(参数表) 应用示例::STDEV(A1:A5) 返回 A1..A5的标准偏差
 * 
 * */
public class STDEV extends AbstractFunction {

    public Object run(Object[] vals) {

        if (vals.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            try {
                FArray data;
                if (vals[0] instanceof FArray) {
                    data = (FArray) vals[0];
                } else {
                    // Only vals[0] is tested for being an FArray; when the first argument is an
                    // array, any further arguments are ignored.
                    data = new FArray(vals);

                }

                double[] dou = new double[data.length()];

                int len = data.length();
                for (int i = 0; i < len; i++) {
                    Object obj = data.elementAt(i);
                    dou[i] = Double.parseDouble(obj.toString());
                }

                double mean = average(dou);
                double var = variance(dou, mean);
                // For 2,4,4,4,5,5,7,9 the mean is 5 and the squared deviations sum to 32, so
                // sqrt(32 / 7) is about 2.138. The float cast narrows the result.
                float val = (float) Math.sqrt(var / (dou.length - 1));

                return FunctionHelper.asNumber(val);
            } catch (Exception e) {
            }

            return Primitive.ERROR_VALUE;
        }
    }

    private double average(double[] dou) {
        double total = 0.0D;
        double[] arr = dou;
        for (double d : arr) {
            total += d;
        }
        return total / dou.length;
    }

    /**
     * Returns the sum of squared deviations from mean without dividing it; run does the division.
     */
    private double variance(double[] d, double mean) {
        double total = 0.0D;

        for (int i = 0; i < d.length; i++) {
            total += (d[i] - mean) * (d[i] - mean);
        }

        return total;
    }
}
