/*
 * A typed key for extra query attributes, where T is the type of the value stored under it.
 */
package com.fr.stable.query.condition.extra;

public interface ExtraQueryAttribute<T> {
    String getKey();
}
