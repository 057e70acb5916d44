/*
 * Hash-based lazy index. Build runs once and groups every row of the column under a normalized
 * IndexKey. getRow and getAllRow then pass the raw key to the subclass search methods, which
 * normalize it the same way. A numeric string and an equal Number normalize to the same double.
 */
package com.fr.data.index.hash;

import com.fr.cache.list.IntList;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexAbstract;
import com.fr.general.data.index.IndexException;

import java.util.HashMap;

public abstract class AbstractHashIndex implements IndexAbstract {
	protected DataModel dataModel;
	protected int column;
	protected boolean isBuild;
	protected HashMap<Object, Entry> indexes = new HashMap<Object,Entry>();

	public AbstractHashIndex() {
	}

	public AbstractHashIndex(DataModel dataModel, int column) {
		setDataModel(dataModel, column);
	}

	protected void setDataModel(DataModel dataModel, int column) {
		this.dataModel = dataModel;
		this.column = column;
	}

	protected void extractIndex() throws TableDataException {
		int rowCount = dataModel.getRowCount();
		for (int row = 0; row < rowCount; row++) {
			Object value = dataModel.getValueAt(row, column);
			IndexKey key = IndexKeyFactory.createKey(value);
			// The first value seen for a key is kept as Entry.key. Later rows are appended, so
			// each list is in ascending row order and never empty.
			Entry entry = indexes.get(key);
			if (entry == null) {
				entry = new Entry(value);
				indexes.put(key, entry);
			}
			entry.addRow(row);
		}
	}

	public int getRow(Object key) throws IndexException {
		build();
		return search(key);
	}

	protected abstract void buildIndex() throws IndexException;

	public void build() throws IndexException {
		if (!isBuild) {
			buildIndex();
			isBuild = true;
		}
	}

	public int[] getAllRow(Object key) throws IndexException {
		build();
		return searchAll(key);
	}

	/**
	 * Holds the first raw value for one normalized key and every row that carries it.
	 */
	class Entry {
		Object key;
		IntList row = new IntList();

		Entry(Object key) {
			this.key = key;
		}

		int[] getIndex() {
			return row.toArray();
		}

		void addRow(int rowIndex) {
			row.add(rowIndex);
		}
	}
}
