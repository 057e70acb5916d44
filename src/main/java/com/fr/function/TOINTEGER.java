/*
 * Converts the first argument to a whole number: its string form is parsed as a double, truncated
 * toward zero, and returned as an Integer when it fits in int and as a Long otherwise. Null, blank
 * or unparsable text gives 0, and unparsable text is logged first; no arguments give ERROR_NAME.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

/**
 * Converts the parameter into an integer.
 */
public class TOINTEGER extends AbstractFunction {
    public Object run(Object[] args) {
        if(args.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            return args.length > 0?this.number2Int(this.object2Number(args[0])):new Integer(0);
        }
    }

    private Number object2Number(Object value) {
        if(value == null) {
            return new Integer(0);
        } else {
            String text = value.toString();
            if(StringUtils.isBlank(text)) {
                return new Integer(0);
            } else {
                try {
                    // Double.valueOf accepts forms like "1e3" and " 12.7 ", whose surrounding
                    // whitespace is ignored, so both give numbers here.
                    return Double.valueOf(text);
                } catch (NumberFormatException e) {
                    this.log(e.getMessage(), e);
                    return new Integer(0);
                }
            }
        }
    }

    private Number number2Int(Number number) {
        if(number == null) {
            return new Integer(0);
        } else {
            int intValue = number.intValue();
            long longValue = number.longValue();
            // Comparing the int and long values detects int overflow: 3.9 gives 3 both ways and an
            // Integer, while 3e9 gives long 3000000000 but a different int, so a Long is returned.
            if(intValue == longValue) {
                return new Integer(intValue);
            }
            return new Long(longValue);
        }
    }

    public Type getType() {
        return Type.TEXT;
    }
}
