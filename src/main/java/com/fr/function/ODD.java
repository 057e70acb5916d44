package com.fr.function;

import com.fr.stable.script.Function;

/**
 * Returns the ceil of number up to nearest odd number.
 */
public class ODD extends EvenOdd {
    /**
     * The check condition to see if the number is even or odd.
     * @param i The number to be checked.
     * @return with boolean
     */
    protected boolean findMatch(long i) {
        // Java's % keeps the dividend's sign, so -3 % 2 is -1 and this is also true for negative
        // odd values.
        return i % 2 != 1;
    }

    public Type getType() {
        return Function.MATH;
    }
}
