/*
 * Marker type used as the lookup key for registered restriction dealers.
 */
package com.fr.restriction;

public interface TempRestrictionScene {
}
