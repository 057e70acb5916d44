/*
 * Computes the Pearson correlation coefficient of two arrays. Each array first loses its elements
 * that do not parse as numbers, and the remaining lengths must match. The result is the sum of
 * cross-products of deviations from each mean, divided by the product of the square roots of the
 * two sums of squared deviations. Any exception, such as an argument that is not an FArray,
 * becomes ERROR_VALUE.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

public class CORREL extends AbstractFunction {
    public CORREL() {
    }

    public Object run(Object[] objs) {
        if (objs.length == 2) {
            try {
                return this.run((FArray) objs[0], (FArray) objs[1]);
            } catch (Exception e) {
                return Primitive.ERROR_VALUE;
            }
        } else {
            return Primitive.ERROR_VALUE;
        }
    }

    private Object run(FArray X, FArray Y) {
        // Both arrays are changed in place, so the FArray objects passed as arguments lose their
        // non-numeric elements.
        this.dealWithNumber(X);
        this.dealWithNumber(Y);
        // Lengths are compared after filtering, so [1, "a", 2] and [3, 4] pair up as two values
        // each.
        if (X.length() != Y.length()) {
            return Primitive.ERROR_VALUE;
        } else {
            double[] xArray = new double[X.length()];
            double[] yArray = new double[Y.length()];

            int length = X.length();
            for (int i = 0; i < length; ++i) {
                xArray[i] = Double.parseDouble(X.elementAt(i).toString());
                yArray[i] = Double.parseDouble(Y.elementAt(i).toString());
            }

            double xAverage = this.average(xArray);
            double yAverage = this.average(yArray);
            // The sum of cross-products (covariance numerator), then the sums of squares of x and
            // of y.
            double crossProductSum = this.deviationProductSum(xArray, yArray, xAverage, yAverage);
            double xSquareSum = this.deviationProductSum(xArray, xArray, xAverage, xAverage);
            double ySquareSum = this.deviationProductSum(yArray, yArray, yAverage, yAverage);
            // If every value in either array is equal, its sum of squares is zero and the
            // cross-product sum is zero too, so the division yields NaN.
            double result = crossProductSum / (Math.sqrt(xSquareSum) * Math.sqrt(ySquareSum));
            return FunctionHelper.asNumber(result);
        }
    }

    // removes elements that cannot be parsed as numbers
    private void dealWithNumber(FArray X) {
        // Removing shifts later elements down, so i steps back to check the element that moved
        // into the removed one's place.
        for (int i = 0; i < X.length(); ++i) {
            try {
                Double.parseDouble(X.elementAt(i).toString());
            } catch (Exception e) {
                X.removeElement(i);
                --i;
            }
        }

    }

    private double average(double[] array) {
        double sum = 0.0D;

        for (double anArray : array) {
            sum += anArray;
        }

        // An array left empty after filtering gives 0/0, which is NaN in double arithmetic.
        return sum / (double) array.length;
    }

    /**
     * Sums (x[i]-xAverage)*(y[i]-yAverage) over the length of the x array. Passing one array twice
     * gives its sum of squared deviations.
     */
    private double deviationProductSum(double[] xArray, double[] yArray, double xAverage, double yAverage) {
        double result = 0.0D;
        int i = 0;

        for (int length = xArray.length; i < length; ++i) {
            result += (xArray[i] - xAverage) * (yArray[i] - yAverage);
        }

        return result;
    }

}
