/*
 * A generic key type that adds nothing to StableKey.
 */
package com.fr.module;

public class BaseStableKey<T> implements StableKey<T> {
}
