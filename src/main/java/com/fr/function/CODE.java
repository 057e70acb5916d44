/*
 * Returns the numeric character code of the first character of the first argument's text form. It
 * returns ERROR_NAME when there is no argument, when the argument is null, or when its text is
 * empty.
 */
package com.fr.function;

import com.fr.general.GeneralUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class CODE extends AbstractFunction {
    public CODE() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 1) {
            return Primitive.ERROR_NAME;
        } else {
            Object value = objs[0];
            if (value != null) {
                String text = GeneralUtils.objectToString(value);
                // charAt(0) yields a char, which is widened into an Integer, so the text "AB"
                // gives 65.
                return text.length() <= 0 ? Primitive.ERROR_NAME : new Integer(text.charAt(0));
            } else {
                return Primitive.ERROR_NAME;
            }

        }
    }

    public Function.Type getType() {
        return TEXT;
    }
}
