/*
 * Base for aggregate functions. It provides a summing helper that subclasses feed each value
 * through, equality decided by concrete class, and a clone that resets the copy's running state.
 * By default the GroupList hooks add each traversed value to the list and do nothing once
 * traversal ends.
 */
package com.fr.data.util.function;

import com.fr.data.impl.GroupList;
import com.fr.general.ComparatorUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public  abstract class AbstractDataFunction implements DataFunction {

    //求和结果中含有"0000"或"9999"时，
    //采用BigDecimal对其进行重新计算
    public static final Pattern PATTERN = Pattern.compile("0000|9999");

    public AbstractDataFunction() {
        super();
    }


    @Override
    public boolean equals(Object obj) {
    	if (obj == null || !(obj instanceof AbstractDataFunction)){
    		return false;
    	}
    	
        // Two instances of the same subclass compare equal whatever they have accumulated so far.
        return ComparatorUtils.equals(getClass(), obj.getClass());
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        AbstractDataFunction clone = (AbstractDataFunction) super.clone();
        clone.reset();
        return clone;
    }


    public void cal_when_traverse_result(GroupList gl, Object value) {
        gl.addData(value);
    }


    public void cal_after_traverse_result(GroupList gl) {
    }

    /**
     * Returns the new running sum. null and Primitive.NULL leave the sum unchanged, a Number adds
     * its double value, a Boolean adds 1 or 0, and anything else is parsed from its text, with
     * blank or unparsable text adding nothing.
     */
    public double addData(Object value, double sumResult) {
        double retValue = sumResult;
        if (value != null && value != Primitive.NULL) {
            if (value instanceof Number) {
                retValue += ((Number) value).doubleValue();
                // When the double's text shows a run of 0000 or 9999, the sum is redone in
                // BigDecimal. For example, 0.1 plus 0.2 gives 0.30000000000000004, which matches,
                // and the BigDecimal sum of "0.1" and "0.2" gives 0.3.
                if (PATTERN.matcher(String.valueOf(retValue)).find()) {
                    retValue = new BigDecimal(sumResult + "").add(new BigDecimal(value + "")).doubleValue();
                }
            } else if (value instanceof Boolean) {
                retValue += ((Boolean) value).booleanValue() ? 1 : 0;
            } else {
                retValue = getSumResult(value, sumResult);
            }
        }

        return retValue;
    }

    private double getSumResult(Object value, double sumResult) {
        double result = sumResult;
        String s = value.toString();
        if (StringUtils.isNotBlank(s)) {
            try {
                result += Double.parseDouble(s);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }
}
