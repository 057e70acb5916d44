/*
 * Finds a value in an array, with the value given first, and returns the 1-based position of the
 * first element that ComparatorUtils.equals matches, or 0 when there is none. For example, 5 in
 * [3, 5, 5] gives 2.
 */
package com.fr.function;

import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class INARRAY
    extends AbstractFunction
{
    
    public INARRAY()
    {
    }

    public Object run(Object args[])
    {
        if(args.length != 2)
            return Primitive.ERROR_NAME;
        Object obj = args[0];
        Object array = args[1];
        // A second argument that is not an array gives ERROR_VALUE, while a wrong argument count
        // gives ERROR_NAME.
        if(!(array instanceof FArray))
            return Primitive.ERROR_VALUE;
        FArray farray = (FArray)array;
        for(int i = 0; i < farray.length(); i++)
            if(ComparatorUtils.equals(farray.elementAt(i), obj))
                return new Integer(i + 1);

        return new Integer(0);
    }

    public Type getType()
    {
        return Type.ARRAY;
    }
}
