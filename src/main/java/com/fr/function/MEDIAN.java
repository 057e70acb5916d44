/*
 * Computes the median of the numbers in an array argument. Each element is converted with
 * Utils.objectToNumber, the numbers are sorted, and the result is the middle value or the mean of
 * the two middle values.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.FArray;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

import java.util.Arrays;

public class MEDIAN extends AbstractFunction
{
    public MEDIAN()
    {
    }

    public Object run(Object args[])
    {
        FArray array;
        // A first argument that is not an FArray fails the cast, and a call with no arguments
        // fails the index. Both yield ERROR_VALUE.
        try{
            array = (FArray)args[0];
        }catch(Exception e){
            return Primitive.ERROR_VALUE;
        }

        // A null or empty array also gives ERROR_VALUE, because there is no middle value.
        if(array != null && array.length() >= 1){
            double list[] = new double[array.length()];
            int i = 0;
            for(int length = array.length(); i < length; i++)
                list[i] = Utils.objectToNumber(array.elementAt(i), false).doubleValue();

            Arrays.sort(list);
            double result = 0.0;
            // [3, 1, 4, 2] sorts to 1, 2, 3, 4 and gives (2 + 3) / 2 = 2.5, while [5, 1, 3] sorts
            // to 1, 3, 5 and gives 3.
            if(list.length % 2 == 0)
                result = (list[list.length / 2 - 1] + list[list.length / 2]) / 2D;
            else
                result = list[list.length / 2];
            return FunctionHelper.asNumber(result);
       }else{
            return Primitive.ERROR_VALUE;
       }

    }
}
