/*
 * Marker type whose type parameter ties a key to the type of the values stored under it.
 */
package com.fr.module;

public interface StableKey<T> {
}
