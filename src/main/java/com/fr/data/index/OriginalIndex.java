/*
 * Index with no ordering. Build only copies the column into entries, and each lookup scans all of
 * them, matching with ComparatorUtils.equals rather than the comparator.
 */
package com.fr.data.index;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexException;

import java.util.ArrayList;
import java.util.List;

public class OriginalIndex extends AbstractIndex {
	
	public OriginalIndex() {
	}

	public OriginalIndex(DataModel dataModel, int column) {
		super(dataModel, column);
	}

	public int search(Object key) {
		for (int i = 0; i < indexes.length; i++) {
			if (isEquals(key, indexes[i])) {
				// The position equals the row number because extractIndex fills the array in row
				// order.
				return i;
			}
		}
		return -1;
	}
	
	private boolean isEquals (Object key, Object entry) {
		if (key instanceof Entry) {
			key = ((Entry)key).key;
		}
		if (entry instanceof Entry) {
			entry = ((Entry)entry).key;
		}
		return ComparatorUtils.equals(key, entry);
	}

	public int[] searchAll(Object key) {
		List list = new ArrayList();
		for (int i = 0; i < indexes.length; i++) {
			if (isEquals(key, indexes[i])) {
				// Rows are collected in ascending order. No match yields an empty array.
				list.add(Integer.valueOf(i));
			}
		}
		int result[] = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer)list.get(i)).intValue();
		}
		return result;
	}

	@Override
	public void buildIndex() throws IndexException {
		try {
			extractIndex();
		} catch (TableDataException e) {
			throw new IndexException(e.getMessage(), e);
		}
	}

}
