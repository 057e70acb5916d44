/*
 * Counts the values among the arguments that are neither null nor a Primitive. FArray arguments
 * are opened element by element and their contents are counted the same way. No arguments gives 0.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.stable.Primitive;

public class COUNT extends SummaryFunction {
    public COUNT() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 1) {
            return new Integer(0);
        } else {
            double count = this.init();
            int i = 0;

            for (int len = objs.length; i < objs.length; ++i) {
                if (objs[i] != null) {
                    // parseObject gives each argument's count and operation adds it to the total,
                    // so the arguments 5, null and [1, 2] total 3.
                    count = this.operation(count, this.parseObject(objs[i]));
                }
            }

            return FunctionHelper.asNumber(count);
        }
    }

    protected double init() {
        return 0.0D;
    }

    protected double finalVal() {
        return 0.0D;
    }

    protected double operation(double a, double b) {
        return a + b;
    }

    protected Double parseObject(Object obj) {
        int count = 0;
        int len;
        int i;
        if (obj instanceof FArray) {
            i = 0;
            for (len = ((FArray) obj).length(); i < len; ++i) {
                // The recursion handles nested arrays; each element adds 1 unless it is null or a
                // Primitive.
                count = (int) ((double) count + this.parseObject(((FArray) obj).elementAt(i)));
            }

            return (double) count;
        } else {
            return obj != null && !(obj instanceof Primitive) ? 1.0D : 0.0D;
        }
    }
}
