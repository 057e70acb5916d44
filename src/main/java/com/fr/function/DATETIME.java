/*
 * Ignores its arguments and returns the current date and time as text formatted by
 * DateUtils.DATETIMEFORMAT2.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Date;

public class DATETIME extends AbstractFunction {
    public DATETIME() {
    }

    public Object run(Object[] objs) {
        Date dt = new Date();
        return DateUtils.DATETIMEFORMAT2.format(dt);
    }

    public Function.Type getType() {
        return DELETE;
    }
}
