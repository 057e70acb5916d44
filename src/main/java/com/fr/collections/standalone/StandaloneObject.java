/*
 * Marker type with no members, implemented by the standalone collection classes.
 */
package com.fr.collections.standalone;

public interface StandaloneObject {
}
