/*
 * Converts the first argument to a date and returns its milliseconds since the Unix epoch as a
 * Long. No argument gives ERROR_NAME.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

public class DATETONUMBER extends AbstractFunction {
    public DATETONUMBER() {
    }

    public Object run(Object[] objs) {
        return objs.length < 1 ? Primitive.ERROR_NAME : new Long(DateUtils.object2Date(objs[0], false).getTime());
    }

    public Function.Type getType() {
        return DATETIME;
    }
}
