/*
 * Returns the 1-based position of the first argument among the arguments that follow it.
 */
package com.fr.function;

import com.fr.general.ComparatorUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class INDEX
    extends AbstractFunction
{
    public INDEX()
    {
    }

    public Object run(Object args[])
    {
        if(args.length < 1)
            return Primitive.ERROR_NAME;
        Object obj = args[0];
        int result = 1;
        for(int i = 1; i < args.length; i++)
        {
            if(ComparatorUtils.equals(obj, args[i]))
                return new Integer(result);
            result++;
        }

        // When nothing matches, the result ends one past the last candidate: INDEX("z", "a", "b")
        // gives 3, and INDEX("a") with no candidates gives 1.
        return new Integer(result);
    }

    @Override
    public Type getType() {
        return OTHER;
    }
}
