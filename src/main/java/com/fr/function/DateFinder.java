package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

import java.util.Date;

/**
 * 在日期所在的周期(周, 月, 季, 年)中找日期的函数, 形如 FN(日期, 序号)
 */
public abstract class DateFinder extends AbstractFunction {

    /**
     * 参数少于两个时返回Primitive.ERROR_NAME, 第一个参数不是日期时返回Primitive.ERROR_VALUE
     */
    @Override
    public Object run(Object[] args) {
        // Fewer than two arguments is a name error; only after that is the first argument checked
        // as a date.
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Date date = DateUtils.object2Date(args[0], true);
        if (date == null) {
            return Primitive.ERROR_VALUE;
        }
        // The offset is truncated to int, so 2.7 becomes 2.
        int offset = Utils.objectToNumber(args[1], false).intValue();
        return findDate(date, offset);
    }

    /**
     * 在date所在的周期中找第offset天
     *
     * @param date   日期
     * @param offset 序号, 正数从周期开始数, 负数从周期结束倒数
     * @return 找到的日期
     */
    protected abstract Date findDate(Date date, int offset);

    @Override
    public Type getType() {
        return DATETIME;
    }
}
