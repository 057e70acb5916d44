package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * Remove blank spaces at the beginning and end of a string.
 * <pre>
 *      var s = TRIM(" abc ");
 *      s will be 'abc'
 * </pre>
 */
public class TRIM extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object value = args[0];
        // Non-strings are trimmed by their string form. Null passes through as null, not as an
        // empty string.
        return value != null ? ("" + value).trim() : value;
    }

    @Override
    public Type getType() {
        return TEXT;
    }
}
