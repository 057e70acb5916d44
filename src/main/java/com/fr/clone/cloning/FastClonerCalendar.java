/*
 * Copies a Calendar into a new GregorianCalendar whatever the source subclass, carrying over only
 * its instant and a cloned time zone, while other settings keep GregorianCalendar defaults.
 */
package com.fr.clone.cloning;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

public class FastClonerCalendar implements IFastCloner {
    public Object clone(Object obj, IDeepCloner cloner, Map<Object, Object> referencedObjects) {
        GregorianCalendar ret = new GregorianCalendar();
        Calendar cal = (Calendar) obj;
        ret.setTimeInMillis(cal.getTimeInMillis());
        ret.setTimeZone((TimeZone) cal.getTimeZone().clone());
        return ret;
    }
}
