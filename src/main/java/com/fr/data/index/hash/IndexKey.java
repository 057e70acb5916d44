/*
 * Key type for the hash index map; implementations must override hashCode and equals consistently.
 */
package com.fr.data.index.hash;

public interface IndexKey {
	@Override
	int hashCode();

	@Override
	boolean equals(Object obj);
}
