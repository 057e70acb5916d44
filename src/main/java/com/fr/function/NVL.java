/*
 * Returns the first argument that is neither null, Primitive.NULL nor an empty string. If none
 * qualifies, including when no arguments are passed, it returns Primitive.NULL.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * 返回参数表中第一个不为空值的参数；若全部为空，则返回空值。
 */
public class NVL extends AbstractFunction {
    /**
     * 函数的实现
     *
     * @param args 参数列表
     * @return 函数的结果
     */
    public Object run(Object args[]) {
        for (int i = 0; i < args.length; i++) {
            Object object = args[i];
            // Only length zero counts as empty, so a string of spaces is returned as a value.
            if (object != Primitive.NULL && object != null && !(object instanceof String && ((String) object).length() == 0)) {
                return args[i];
            }
        }
        return Primitive.NULL;
    }

    public Type getType() {
        return Function.OTHER;
    }
}
