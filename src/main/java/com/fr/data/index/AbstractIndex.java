/*
 * Builds a lookup over one column of a DataModel, lazily. The first getRow or getAllRow call runs
 * build. Build installs a SQLTypeComparator if no comparator was set, then lets the subclass build
 * its structure once. Lookups then go to the subclass search methods. extractIndex copies each
 * row's value into an Entry array, which subclasses sort or scan.
 */
package com.fr.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexAbstract;
import com.fr.general.data.index.IndexException;

import java.util.Comparator;

public abstract class AbstractIndex implements IndexAbstract {
	protected DataModel dataModel;
	protected int column;
	protected EntryComparator entryComparator = new EntryComparator();
	protected Entry[] indexes;
	protected boolean isBuild;

	public AbstractIndex() {
	}

	public AbstractIndex(DataModel dataModel, int column) {
		setDataModel(dataModel, column);
	}

	protected void setDataModel(DataModel dataModel, int column) {
		this.dataModel = dataModel;
		this.column = column;
	}

	/**
	 * Position i holds row i's value, so the array starts in row order. An empty model gives an
	 * empty array.
	 */
	protected void extractIndex() throws TableDataException {
		indexes = new Entry[dataModel.getRowCount()];

		for (int i = 0; i < indexes.length; i++) {
			Entry entry = new Entry(dataModel.getValueAt(i, column), i);
			indexes[i] = entry;
		}
	}

	public int getRow(Object key) throws IndexException {
		build();
		return search(key);
	}

	protected abstract void buildIndex() throws IndexException;

	/**
	 * isBuild makes this run only once, so a comparator set after the first lookup never re-sorts
	 * the entries.
	 */
	public void build() throws IndexException {
		if (!isBuild) {
			if (!entryComparator.hasComparator()) {
				entryComparator.setComparator(new SQLTypeComparator());
			}
			buildIndex();
			isBuild = true;
		}
	}

	public int[] getAllRow(Object key) throws IndexException {
		build();

		return searchAll(key);
	}
	

	public void setComparator(Comparator comp) {
		entryComparator.setComparator(comp);
	}

}
