/*
 * Sorts a column's entries by key and answers lookups by binary search. It finds every equal key
 * by walking outward from the first hit.
 */
package com.fr.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexException;

import java.util.Arrays;

public class BinarySearchIndex extends AbstractIndex {

	public BinarySearchIndex() {
	}

	public BinarySearchIndex(DataModel dataModel, int column) {
		super(dataModel, column);
	}

	@Override
	public void buildIndex() throws IndexException {
		try {
			extractIndex();
			sort();
		} catch (IllegalArgumentException e) {
			throw new IndexException(e.getMessage(), e);
		} catch (TableDataException e) {
			throw new IndexException(e.getMessage(), e);
		}
	}

	private void sort() {
		Arrays.sort(indexes, entryComparator);
	}

	public int search(Object key) {
		// A miss gives a negative insertion point, which isValid rejects. With duplicate keys, the
		// row returned is whichever match the search lands on.
		int i = Arrays.binarySearch(indexes, key, entryComparator);
		if (isValid(i)) {
			return indexes[i].row;
		} else {
			return -1;
		}
	}

	public int[] searchAll(Object key) {
		int i = Arrays.binarySearch(indexes, key, entryComparator);
		if (!isValid(i)) {
			return new int[0];
		}
		// Example: with sorted keys [1,2,2,2,5], a hit at position 2 widens to positions 1 through
		// 3. The stable sort keeps those rows in ascending order.
		return getRowsByRange(findBegin(key, i), findEnd(key, i));
	}

	private int[] getRowsByRange(int start, int end) {
		int size = end - start + 1;
		int result[] = new int[size];

		for (int i = start; i <= end; i++) {
			result[i - start] = indexes[i].row;
		}

		return result;
	}

	private int findBegin(Object key, int i) {
		return findSideRow(key, i, -1);
	}

	private int findEnd(Object key, int i) {
		return findSideRow(key, i, 1);
	}

	private int findSideRow(Object key, int i, int shifts) {
		int result = i;
		while (isValid(result + shifts)
				&& entryComparator.compare(key, indexes[result + shifts]) == 0) {
			result += shifts;
		}

		return result;
	}

	private boolean isValid(int i) {
		if (i < 0 || i >= indexes.length) {
			return false;
		}

		return true;
	}

}
