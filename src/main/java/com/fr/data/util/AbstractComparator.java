/*
 * Comparator base whose compare delegates to innerCompare and flips the sign of that result when
 * negate is set, which reverses the order; negate starts false.
 */
package com.fr.data.util;

import com.fr.base.FComparator;

public abstract class AbstractComparator  implements FComparator {
    private boolean negate = false;

    public void setNegate(boolean negate) {
        this.negate = negate;
    }

    public boolean isNegate() {
        return negate;
    }

    public int compare(Object o1, Object o2) {
        return isNegate() ? -1 * innerCompare(o1, o2) : innerCompare(o1, o2);
    }

    protected abstract int innerCompare(Object o1, Object o2);

}
