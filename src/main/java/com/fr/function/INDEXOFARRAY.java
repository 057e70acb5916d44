/*
 * Picks the element at a 1-based position of an array, with the value given first and the position
 * second. The position must be a Number whose double value MathUtils.isPureInteger accepts;
 * otherwise the result is ERROR_NAME.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.collections.utils.MathUtils;
import com.fr.stable.script.Function;

public class INDEXOFARRAY
    extends AbstractFunction
{

    public INDEXOFARRAY()
    {
    }

    @Override
    public Object run(Object args[])
    {
        if(args.length != 2)
            return Primitive.ERROR_NAME;
        Object indexObj = args[1];
        Object valueObj = args[0];
        if(!(indexObj instanceof Number))
            return Primitive.ERROR_NAME;
        Number number = (Number)indexObj;
        if(!MathUtils.isPureInteger(number.doubleValue()))
            return Primitive.ERROR_NAME;
        int index = number.intValue();
        // A String is treated as a one-element array holding itself, so only position 1 returns
        // it. Any other position on a String falls through to ERROR_NAME.
        if(valueObj instanceof String && index == 1)
        {
            return valueObj;
        }else if((valueObj instanceof FArray))
        {
            FArray array = (FArray)valueObj;
            // Out-of-range positions on an array give Primitive.NULL rather than an error, for
            // example position 4 of a three-element array.
            if(index < 1 || index > array.length())
                return Primitive.NULL;
            return array.elementAt(index - 1);
        } else
        {
            return Primitive.ERROR_NAME;
        }
    }

    public Type getType()
    {
        return Type.ARRAY;
    }
}
