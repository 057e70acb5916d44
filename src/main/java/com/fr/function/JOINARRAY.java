/*
 * Joins the elements of an array into one string, with an optional separator between neighbours. A
 * first argument that is not an array comes back unchanged.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Iterator;

public class JOINARRAY
    extends AbstractFunction
{
     public JOINARRAY()
    {
    }

    public Object run(Object args[])
    {
        if(args.length < 1)
            return Primitive.ERROR_NAME;
        if(!(args[0] instanceof FArray))
            return args[0];
        StringBuffer stringbuffer = new StringBuffer();
        FArray farray = (FArray)args[0];
        Iterator iterator = farray.iterator();
        // The separator defaults to the empty string, so [1, 2, 3] joins to "123", and with "-" it
        // joins to "1-2-3".
        String s = Utils.objectToString(args.length > 1 ? args[1] : "");
        while(iterator.hasNext()) 
        {
            Object obj = iterator.next();
            // StringBuffer.append(Object) goes through String.valueOf, so a null element is
            // written as "null".
            stringbuffer.append(obj);
            // Appending the separator only while more elements follow keeps it off the end of the
            // result.
            if(iterator.hasNext())
                stringbuffer.append(s);
        }
        return stringbuffer.toString();
    }
    
    public Type getType()
    {
        return Type.ARRAY;
    }
}
