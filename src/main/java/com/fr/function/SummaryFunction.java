/*
 * Base for accumulating functions. run starts from init(), folds each non-null argument into the
 * running value through parseObject and operation, and returns the total via
 * FunctionHelper.asNumberSimply. Subclasses supply the start value, the step, the conversion and a
 * fallback result. When the total still equals the start value, finalVal() is returned in its
 * place.
 */
package com.fr.function;

import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;
import com.fr.third.org.apache.commons.math3.util.MathUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 具备累积求和性质的函数
 * <p>
 * 例如SUM，AVERAGE的函数，需累计求SUM的函数
 */
public abstract class SummaryFunction extends AbstractFunction {
    /**
     * 执行接口方法
     *
     * @param vals 传入接口的数据
     * @return 返回计算的结果
     */
    @Override
    public Object run(Object[] vals) {
        if (vals.length < 1) {
            return Primitive.ERROR_NAME;
        }
        double initVal = init();
        for (int i = 0; i < vals.length; i++) {
            if (vals[i] != null) {
                initVal = safeOperation(initVal, parseObject(vals[i]));
            }
        }
        return FunctionHelper.asNumberSimply(checkResult(initVal, vals));
    }

    /**
     *
     * @return 默认的参数值
     */
    protected abstract double init();

    /**
     *
     * @param initVal prev值
     * @param val 当前想求的值
     * @return 进行运算的结果
     */
    protected abstract double operation(double initVal, double val);

    /**
     * A null from parseObject leaves the running value unchanged, so a subclass skips an argument
     * it cannot convert by returning null.
     */
    protected double safeOperation(@NotNull Double initVal, Double val) {
        if (val == null) {
            return initVal;
        }
        return operation(initVal, val);
    }

    protected abstract Double parseObject(Object obj);

    private double checkResult(double initVal, Object[] val) {
        // The length test is always true here, because run rejects empty input first. Any total
        // equal to init() therefore yields finalVal(), even one reached through real values, such
        // as 1 and -1 summing back to 0.
        return MathUtils.equals(init(), initVal) && val.length != 0 ?
               finalVal() : initVal;
    }

    protected abstract double finalVal();

    @Override
    public Type getType() {
        return Function.MATH;
    }
}
