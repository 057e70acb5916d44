/*
 * Contract for turning a metric value into a serializable Dimension.
 */
package com.fr.restriction;

import com.fr.restriction.dimension.Dimension;

import java.io.Serializable;

public interface DimensionBuilder<T> extends Serializable {

    Dimension<T> create(T metric);
}
