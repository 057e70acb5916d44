/*
 * Formula function computing a weighted average from two comma-separated lists, values then
 * weights, as sum(value × weight) / sum(weight).
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.log.FineLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.AssistUtils;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class WEIGHTEDAVERAGE extends AbstractFunction {
    
    @Override
    public Object run(Object[] args) {
        // Any argument count other than two yields 0 rather than an error.
        if (args.length != 2) {
            return new Integer(0);
        }

        double sum = 0;
        double count = 0;
        String[] v = args[0].toString().split(",");
        String[] c = args[1].toString().split(",");
        int len = v.length;

        // The value count drives the loop; values "2,4" with weights "1,3" give sum 14 and count
        // 4, so 3.5, and any unparsable entry yields the name error.
        try {
            for (int i = 0; i < len; i++) {
                sum += Double.parseDouble(v[i]) * Double.parseDouble(c[i]);
                count += Double.parseDouble(c[i]);
            }
        } catch (NumberFormatException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return Primitive.ERROR_NAME;
        }
        // Weights summing to zero leave the weighted sum undivided.
        if (AssistUtils.equals(count, 0.0)) {
            count = 1;
        }
        return FunctionHelper.asNumber(sum / count);
    }
    
    @Override
    public Type getType() {
        return Function.MATH;
    }
}
