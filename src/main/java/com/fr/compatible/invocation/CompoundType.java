/*
 * Chooses how a converted return value is wrapped: SIMPLE passes the one value to the unit, and
 * ENUMERATION wraps every element.
 */
package com.fr.compatible.invocation;

import com.fr.compatible.AutoJDKMatchedUnit;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public enum CompoundType {
    ENUMERATION {
        @Override
        public <T> T handle(AutoJDKMatchedUnit<?> unit, Object boolObject) {
            // The source is drained eagerly, so a three-element enumeration is consumed here, and
            // the result enumerates the three wrapped objects from a list.
            final Enumeration enumeration = (Enumeration) boolObject;
            final List lists = new ArrayList();
            while (enumeration.hasMoreElements()) {
                lists.add(unit.get(enumeration.nextElement()));
            }
            return (T) new Enumeration<Object>() {
                private Iterator<Object> iterator = lists.iterator();
                @Override
                public boolean hasMoreElements() {
                    return iterator.hasNext();
                }

                @Override
                public Object nextElement() {
                    return iterator.next();
                }
            };
        }
    },
    SIMPLE;

    /**
     * Used as is by SIMPLE; ENUMERATION overrides it.
     */
    public <T> T handle(AutoJDKMatchedUnit<?> unit, Object boolObject) {
        return (T) unit.get(boolObject);
    }
}
