/*
 * Returns one element of a value by position. For an FArray the position is 1-based; any other
 * value is turned into its string, and the position picks a character counting from 0. Only an
 * Integer position is accepted. Any other type, a negative position or an out-of-range position
 * gives ERROR_VALUE.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import org.jetbrains.annotations.NotNull;

public class INDEXOF
    extends AbstractFunction
{
    public INDEXOF()
    {
    }

    @Override
    public Object run(Object args[])
    {
        if(args.length != 2)
            return Primitive.ERROR_VALUE;
        Object valueObj = args[0];
        Object indexObj = args[1];
        if(indexObj instanceof Integer){
            int index = (Integer) indexObj;
            if(index < 0){
                return Primitive.ERROR_VALUE;
            }
            // The two bases differ: INDEXOF("abc", 1) gives 'b', while for the array [x, y, z]
            // position 1 gives x.
            if(isFArray(valueObj)){
                //如果参数1是数组，数组从1开始
                return indexOfFArray(valueObj, index);
            }
            return indexOfDefault(valueObj, index);
        }
        return Primitive.ERROR_VALUE;
    }

    @NotNull
    private Object indexOfDefault(Object valueObj, int index) {
        //默认转化为字符串，字符串截取,不处理
        if(valueObj == null){
            return Primitive.ERROR_VALUE;
        }
        // Characters are counted from 0 over the toString form, so a position equal to the length
        // is already out of range.
        char[] chars = valueObj.toString().toCharArray();
        if(index >= chars.length){
                return Primitive.ERROR_VALUE;
            }

        char aChar = chars[index];
        return new Character(aChar);
    }

    private Object indexOfFArray(Object valueObj, int index) {
        FArray array = (FArray) valueObj;
        // Shifting to 0-based makes a position of 0, which passed the non-negative check in run,
        // fall out of range here.
        index = index - 1;
        if(index < 0 || index >= array.length()){
            return Primitive.ERROR_VALUE;
        }
        return array.elementAt(index);
    }

    private boolean isFArray(Object valueObj) {
        return valueObj instanceof FArray;
    }

    @Override
    public Type getType()
    {
        return Type.TEXT;
    }
}
