/*
 * Extracts part of the text in the first argument, using a 1-based start position and a character
 * count. Too few arguments give the name error marker. A non-numeric or out-of-range start or
 * length, or null text, gives the value error marker. A start past the end yields an empty string,
 * and a length reaching past the end is clipped to the rest of the text.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 文本起始位置函数
 */
public class MID extends AbstractFunction {
    /**
     * 函数的实现
     *
     * @param args 函数的参数列表
     *             函数的结果
     */
    public Object run(Object args[]) {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }
        Object text = args[0];
        // The -1 defaults make a non-numeric start or length fail the range check below.
        int start = -1;
        Object value = args[1];
        if (value instanceof Number) {
            start = ((Number) value).intValue();
        }
        int length = -1;
        value = args[2];
        if (value instanceof Number) {
            length = ((Number) value).intValue();
        }
        if (start < 1 || length < 0) {
            return Primitive.ERROR_VALUE;
        }
        if (text != null) {
            String txt = Utils.objectToString(text);
            txt = "" + txt;
            if (start > txt.length()) {
                return "";
            }
            // end is the inclusive 1-based last position; e.g. start 2, length 3 on "abcdef" gives
            // end 4, and substring(1, 4) returns "bcd".
            int end = start + length - 1;
            if (end > txt.length()) {
                return txt.substring(start - 1);
            } else {

                return txt.substring(start - 1, end);
            }
        }
        return Primitive.ERROR_VALUE;
    }


    public Type getType() {
        return Function.TEXT;
    }
}
