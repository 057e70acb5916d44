/*
 * Looks keys up in the grouped map after normalizing them the same way as the stored values.
 */
package com.fr.data.index.hash;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexException;

public class HashIndex extends AbstractHashIndex {
	@Override
	public void buildIndex() throws IndexException {
		try {
			extractIndex();
		} catch (IllegalArgumentException e) {
			throw new IndexException(e.getMessage(),e);
		} catch (TableDataException e) {
			throw new IndexException(e.getMessage(),e);
		}
	}

	public HashIndex() {
	}

	public HashIndex(DataModel dataModel, int column) {
		super(dataModel, column);
	}

	public int search(Object key) {
		IndexKey indexKey = IndexKeyFactory.createKey(key);
		Entry entry = indexes.get(indexKey);
		if (entry != null){
			// Rows were added in ascending order, so this is the lowest row with the key.
			return entry.row.get(0);
		}else {
			return -1;
		}
	}

	public int[] searchAll(Object key) {
		IndexKey indexKey = IndexKeyFactory.createKey(key);
		Entry entry = indexes.get(indexKey);
		// A key absent from the column gives an empty array rather than null.
		if (entry == null){
			return new int[0];
		}
		return entry.getIndex();
	}
}
