/*
 * Generic one-argument transformation from an input to a result value.
 */
package com.fr.retry;

public interface Function<F, T> {

    T apply(F input);

    boolean equals(Object obj);
}
