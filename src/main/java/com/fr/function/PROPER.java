/*
 * Uppercases the first character after each space and lowercases every other character. A null
 * argument is returned unchanged, and no argument gives the name error marker.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 使字符串中单词第一个字母大写其余字母变成小写
 */
public class PROPER extends AbstractFunction {
    /**
     * 函数的实现
     *
     * @param args 参数列表
     * @return 函数的结果
     */
    public Object run(Object args[]) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object str = args[0];
        if (str == null) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        char old = ' ';

        String txt = "" + str;
        for (int i = 0; i < txt.length(); i++) {
            char ch = txt.charAt(i);

            // Only a space starts a word; old begins as ' ' so the first character is uppercased.
            // After a hyphen or apostrophe letters stay lower, e.g. "o'neil-smith" gives
            // "O'neil-smith".
            if (old == ' ') {
                sb.append(Character.toUpperCase(ch));
            } else {

                sb.append(Character.toLowerCase(ch));
            }
            old = ch;
        }
        return sb.toString();
    }


    public Type getType() {
        return Function.TEXT;
    }
}
