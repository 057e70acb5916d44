package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * Converts a number to its octal string.
 */
public class TOOCTAL extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        // Converts the first argument to a number, truncates it to int and returns its octal text;
        // a negative value is shown as 32-bit two's complement, so -1 gives "37777777777".
        int value = Utils.objectToNumber(args[0], false).intValue();
        return Integer.toOctalString(value);
    }

    @Override
    public Type getType() {
        return MATH;
    }
}
