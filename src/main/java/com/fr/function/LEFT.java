/*
 * Returns the leading characters of a value's string form, one character by default.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class LEFT
    extends AbstractFunction
{
    public LEFT()
    {
    }

    public Object run(Object args[])
    {
        if(args.length < 1)
            return Primitive.ERROR_NAME;
        int num = 1;
        Object obj = args[0];
        if(args.length > 1)
        {
            Object arg2 = args[1];
            // A Number count is truncated by intValue, so 2.9 takes 2 characters. Text that does
            // not parse as an int is logged, and the count stays at 1.
            if(arg2 instanceof Number)
                num = ((Number)arg2).intValue();
            else
                try
                {
                    num = Integer.parseInt(arg2.toString());
                }
                catch(Exception ex)
                {
                   log(ex.getMessage(), ex);
                }
        }
        try {
            String s = Utils.objectToString(obj);
            // Clamping the count into 0..length keeps substring in bounds: LEFT("hello", 3) gives
            // "hel", a count of 9 gives "hello", and a negative count gives the empty string.
            return s.substring(0, Math.max(0, Math.min(num, s.length())));
        } catch(Exception ex) {
            return "";
        }
    }

    public Type getType()
    {
        return Type.TEXT;
    }
}
