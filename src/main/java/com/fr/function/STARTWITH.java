/*
 * Tests whether the string form of the first argument starts with that of the second and returns a
 * Boolean. The comparison is case-sensitive, and any count other than two arguments gives
 * ERROR_VALUE.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class STARTWITH extends AbstractFunction {


    /**
     * 执行接口方法
     *
     * @param vals 传入接口的数据
     * @return 返回计算的结果
     */
    @Override
    public Object run(Object[] vals) {
        if (vals.length != 2) {
            return Primitive.ERROR_VALUE;
        }
        return vals[0].toString().startsWith(vals[1].toString());
    }

    @Override
    public Type getType() {
        return Function.TEXT;
    }
}
