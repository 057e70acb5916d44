/*
 * Sorts a single FArray argument into a new FArray by the elements' natural ordering. The elements
 * are copied into a list first, so the input array keeps its order. Any other argument count or a
 * non-FArray argument gives ERROR_VALUE.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SORTARRAY extends AbstractFunction {

    public Object run(Object[] vals) {
        if(vals.length != 1) {
            return Primitive.ERROR_VALUE;
        } else {
            Object obj = vals[0];
            if (!(obj instanceof FArray)) {
                return Primitive.ERROR_VALUE;
            } else {
                FArray array = (FArray)obj;
                List list = new ArrayList();

                for (int i = 0; i < array.length(); i++) {
                    list.add(array.elementAt(i));
                }

                // If the elements are not mutually comparable, the exception is logged and the
                // list is still returned, not an error value.
                try {
                    Collections.sort(list);
                } catch (Exception e) {
                    log(e.getMessage(), e);
                }

                return new FArray(list);
            }
        }
    }

    public Type getType() {
        return Function.ARRAY;
    }

}
