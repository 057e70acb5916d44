package com.fr.data.index;

import com.fr.general.data.DataModel;
import com.fr.general.data.index.Index;
import com.fr.general.data.index.IndexException;

import java.util.ArrayList;

/**
 * All methods of IndexDataModel are accomplished at this class. Index is saved
 * in memory after they are built. When table data model is void, errors occur.
 *
 */
public class DefaultIndexDataModel extends AbstractIndexDataModel {
	private ArrayList<Index> indexes = new ArrayList<Index>();

	/**
	 * Initialize the model to operate the index.
	 *
	 * @param dataModel
	 *            Table data model.
	 */
	public DefaultIndexDataModel(DataModel dataModel) {
		super(dataModel);
	}

	/**
	 * Builds nothing; indexes are created lazily by findIndex.
	 */
	protected void buildIndex(int column) {
	}

	public void setIndex(int column, Index index) {
		// Pads the list with nulls so that position column exists before set is called.
		ensureCapacity(column + 1);
		indexes.set(column, index);
	}

	private void ensureCapacity(int capacity) {
		while (indexes.size() < capacity) {
			indexes.add(null);
		}
	}

	/**
	 * Returns null for a column outside the list or one never indexed.
	 */
	protected Index getIndex(int column) {
		if (notInRange(column)) {
			return null;
		} else {
			return indexes.get(column);
		}
	}

	private boolean notInRange(int column) {
		return column < 0 || column >= indexes.size();
	}

	public int getRowByKey(Object key, int column) throws IndexException {
		Index index = findIndex(column);
		return index.getRow(key);
	}

	public int[] getAllRowByKey(Object key, int column) throws IndexException {
		Index index = findIndex(column);
		return index.getAllRow(key);
	}

	/**
	 * Creates and caches an IntelligentIndex on first use of a column, so later lookups reuse it.
	 */
	private Index findIndex(int column) {
		Index index = getIndex(column);
		if (index == null) {
			index = new IntelligentIndex(dataModel, column);
			setIndex(column, index);
		}
		return index;
	}

}
