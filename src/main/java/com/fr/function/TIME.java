package com.fr.function;

import com.fr.base.Utils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

import java.util.Calendar;

/**
 * Returns a single value that represents a particular time. When js script need a Date variant, write:
 *
 * <pre>
 *      var date = TIME(0,23,59);
 * </pre>
 */
public class TIME extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }
        // Starts from the current moment, so the date and milliseconds come from now and only
        // hour, minute and second are replaced.
        Calendar cal = Calendar.getInstance();
        // Calendar is lenient by default, so out-of-range values roll over. For example, hour 25
        // becomes 1 o'clock the next day.
        cal.set(Calendar.HOUR_OF_DAY, Utils.objectToNumber(args[0], false).intValue());
        cal.set(Calendar.MINUTE, Utils.objectToNumber(args[1], false).intValue());
        cal.set(Calendar.SECOND, Utils.objectToNumber(args[2], false).intValue());
        return cal.getTime();
    }

    @Override
    public Type getType() {
        return DATETIME;
    }
}
