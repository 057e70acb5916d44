/*
 * Compares two values with the configured comparator after replacing any Entry argument by its
 * key, so an array of entries can be searched with a bare key.
 */
package com.fr.data.index;

import java.util.Comparator;

class EntryComparator implements Comparator {
	private Comparator comp;

	boolean hasComparator() {
		return comp != null;
	}

	public void setComparator(Comparator comp) {
		this.comp = comp;
	}
	
	public int compare(Object o1, Object o2) {
		if (o1 instanceof Entry) {
			o1 = ((Entry)o1).key;
		}
		if (o2 instanceof Entry) {
			o2 = ((Entry)o2).key;
		}
		return comp.compare(o1, o2);
	}
}
