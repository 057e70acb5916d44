/*
 * Rounds a number to a given number of decimal places through BigDecimal; run uses half-even, and
 * getRoundValue also serves callers that want half-up.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.script.FunctionHelper;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * ROUND5(数值, 位数): 四舍六入五成双.
 * 同时提供ROUND(四舍五入)共用的舍入计算.
 */
public class ROUND5 extends AbstractFunction {

    @Override
    public Object run(Object[] args) {
        return getRoundValue(args, true);
    }

    /**
     * 按位数舍入
     *
     * @param args    数值与位数, 位数省略时为0, 可为负
     * @param isRound5 true时四舍六入五成双, false时四舍五入
     * @return 舍入后的数值; 没有参数时为Primitive.ERROR_NAME, 不是数字时为Primitive.ERROR_VALUE
     */
    public static Object getRoundValue(Object[] args, boolean isRound5) {
        if (args == null || args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Number number = Utils.objectToNumber(args[0], true);
        if (number == null) {
            return Primitive.ERROR_VALUE;
        }
        int digits = args.length > 1 ? Utils.objectToNumber(args[1], false).intValue() : 0;
        double value = number.doubleValue();
        // BigDecimal cannot represent NaN or infinity, so these are returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return number;
        }
        // The decimal string keeps the visible value: 2.675 rounded half-up at 2 digits gives
        // 2.68, where new BigDecimal(2.675) would give 2.67.
        BigDecimal decimal = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(String.valueOf(value));
        // Half-even takes 2.5 to 2 and half-up takes it to 3; negative digits round left of the
        // point, so 1250 at -2 gives 1200 or 1300.
        BigDecimal rounded = decimal.setScale(digits, isRound5 ? RoundingMode.HALF_EVEN : RoundingMode.HALF_UP);
        return FunctionHelper.asNumber(rounded.doubleValue());
    }

    @Override
    public Type getType() {
        return MATH;
    }
}
