/*
 * Gives the first list element's runtime class; null for a null or empty list.
 */
package com.fr.intelli.record.substitute.util;

import java.util.List;

public class LogCacheGeneralUtil {

    public static Class getRealClass(List<Object> objs) {
        if(objs == null || objs.isEmpty()) {
            return null;
        }
        return objs.get(0).getClass();
    };
}
