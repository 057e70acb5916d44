/*
 * Builds a date from three arguments taken as year, month and day. Each is converted to a number
 * and truncated to an int. Fewer than three arguments gives ERROR_NAME.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class DATE extends AbstractFunction {
    public DATE() {
    }

    public Object run(Object[] objs) {
        if (objs.length < 3) {
            return Primitive.ERROR_NAME;
        } else {
            int year = Utils.objectToNumber(objs[0], false).intValue();
            int month = Utils.objectToNumber(objs[1], false).intValue();
            int date = Utils.objectToNumber(objs[2], false).intValue();
            return DateUtils.createDate(year, month, date);
        }
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
