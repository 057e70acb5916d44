/*
 * Turns the first argument into a Double: a Number through doubleValue, anything else by parsing
 * its string form. Text that fails to parse is logged and gives 0.0; no arguments give ERROR_NAME.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * Converts the parameter into a double precision number
 * args[0]:The data needed to be converted
 */
public class TODOUBLE extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            if (args.length > 0) {
                Object o = args[0];
                if (o instanceof Number) {
                    return new Double(((Number)o).doubleValue());
                }
                try {
                    // Joining with "" turns null into "null", which fails to parse and ends in
                    // 0.0; " 3.5 " parses because parseDouble ignores surrounding whitespace.
                    return new Double(Double.parseDouble("" + o));
                } catch (NumberFormatException ex) {
                    log(ex.getMessage(), ex);
                }
            }
        }
        return new Double(0);
    }

    @Override
    public Type getType() {
        return TEXT;
    }
}
