/*
 * Serializable holder of a single metric value; EMPTY reports a null metric and ignores any set.
 */
package com.fr.restriction.dimension;

import java.io.Serializable;

public interface Dimension<T> extends Serializable {

    Dimension EMPTY = new Dimension() {
        @Override
        public Object getMetric() {
            return null;
        }

        @Override
        public void setMetric(Object metric) {

        }
    };

    T getMetric();

    void setMetric(T usage);
}
