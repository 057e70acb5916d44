package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * Converts a string to all upper-case letters.
 * <pre>
 *      var s = UPPER("abc");
 *      s will be "ABC"
 * </pre>
 */
public class UPPER extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object value = args[0];
        // Case mapping uses the default locale. Null stays null.
        return value != null ? ("" + value).toUpperCase() : null;
    }

    @Override
    public Type getType() {
        return TEXT;
    }
}
