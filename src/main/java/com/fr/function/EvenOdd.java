/*
 * Rounds a number away from zero to the next integer that the subclass's findMatch stops on, and
 * keeps the original sign.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * 把数值向远离0的方向取到最近的偶数或奇数
 */
public abstract class EvenOdd extends AbstractFunction {

    /**
     * 参数为空时返回Primitive.ERROR_NAME, 不是数字时返回Primitive.ERROR_VALUE
     */
    @Override
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Number number = Utils.objectToNumber(args[0], true);
        if (number == null) {
            return Primitive.ERROR_VALUE;
        }
        double value = number.doubleValue();
        // The search runs on the magnitude so that one upward loop serves both signs; if findMatch
        // rejects odd numbers, -2.5 gives ceil 3, which is rejected, then 4, returned as -4.
        long n = (long) Math.ceil(Math.abs(value));
        // 按绝对值向上找, 直到不再需要继续
        while (findMatch(n)) {
            n++;
        }
        return FunctionHelper.asNumber(value < 0 ? -n : n);
    }

    /**
     * 是否还要继续往上找
     *
     * @param i 当前的整数(非负)
     * @return 不是要找的数返回true
     */
    protected abstract boolean findMatch(long i);

    @Override
    public Type getType() {
        return MATH;
    }
}
