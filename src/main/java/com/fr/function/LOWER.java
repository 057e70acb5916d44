/*
 * Lowercases a value's string form; null stays null.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class LOWER
    extends AbstractFunction
{
    public LOWER()
    {
    }

    public Object run(Object args[])
    {
        if(args.length < 1)
            return Primitive.ERROR_NAME;
        Object obj = args[0];
        // toLowerCase called without a locale follows the default locale.
        if(obj != null)
            return ("" + obj).toLowerCase();
        else
            return null;
    }

    public Type getType()
    {
        return Type.TEXT;
    }
}
