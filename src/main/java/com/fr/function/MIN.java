package com.fr.function;

/**
 * Returns the smallest value in a set of values.
 */
public class MIN extends MinAndMaxAndSUM {

    /**
     * Operation need be performed .
     */
    protected double operation(double v1, double v2) {
        return Math.min(v1, v2);
    }

    /**
     * The initialize value
     *
     * @return with double type
     */
    protected double init() {
        // Every finite value is at most MAX_VALUE, so the first Math.min returns it.
        return Double.MAX_VALUE;
    }
}
