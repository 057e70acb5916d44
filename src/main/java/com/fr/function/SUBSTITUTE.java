/*
 * Replaces text in the string form of the first argument. Without a usable fourth argument every
 * occurrence of the second argument is replaced; with one, only the count-th occurrence is. Fewer
 * than three arguments give ERROR_NAME.
 */
package com.fr.function;

import com.fr.general.GeneralUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.regex.Matcher;

public class SUBSTITUTE extends AbstractFunction {


    /**
     * 执行接口方法
     *
     * @param vals 传入接口的数据
     * @return 返回计算的结果
     */
    @Override
    public Object run(Object[] vals) {
        if (vals.length < 3) {
            return Primitive.ERROR_NAME;
        }

        String text = GeneralUtils.objectToString(vals[0]);
        String oldText = GeneralUtils.objectToString(vals[1]);
        String newText = GeneralUtils.objectToString(vals[2]);
        int count = -1;

        if (vals.length > 3) {
            if (vals[3] instanceof Number) {
                // The sign is dropped, so -2 acts as 2, and 0 returns the text unchanged. A
                // non-numeric fourth argument keeps the replace-all default.
                count = Math.abs(((Number) vals[3]).intValue());
            }
        }

        String tmp = text + "";
        if (count < 0) {
            // \Q..\E makes oldText match literally, and quoteReplacement keeps $ and \ in newText
            // literal.
            return tmp.replaceAll("\\Q"+oldText+"\\E", Matcher.quoteReplacement(newText + ""));
        } else if (count > 0) {
            int pos = -1;
            // Each search starts one past the previous match, so overlapping matches count. For
            // "a-b-c", "-", "+", 2 the positions are 1 then 3, giving "a-b+c". With fewer than
            // count matches the text comes back unchanged.
            for (int c = 0; c < count; c++) {
                pos = tmp.indexOf(oldText.toString(), pos + 1);
                if (pos < 0) {
                    break;
                }
            }

            if (pos >= 0) {
                String front = tmp.substring(0, pos);
                String end = tmp.substring(pos);
                end = end.replaceFirst("\\Q"+oldText+"\\E", Matcher.quoteReplacement(newText.toString()));
                tmp = front.concat(end);
            }

            return tmp;
        } else {
            return tmp;
        }
    }

    @Override
    public Type getType() {
        return Function.TEXT;
    }
}
