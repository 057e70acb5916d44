/*
 * Combines building a Dimension from a metric with checking it; EMPTY builds Dimension.EMPTY, and
 * its check does nothing.
 */
package com.fr.restriction;

import com.fr.restriction.dimension.Dimension;

public interface RestrictionDealer<T> extends DimensionBuilder<T> {

    RestrictionDealer<Object> EMPTY = new RestrictionDealer<Object>() {
        @Override
        public void check(Dimension<Object> dimension) {
        }

        @Override
        public Dimension create(Object metric) {
            return Dimension.EMPTY;
        }
    };

    void check(Dimension<T> dimension);
}
