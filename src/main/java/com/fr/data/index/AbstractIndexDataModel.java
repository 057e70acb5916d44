/*
 * Base for data models that carry column indexes. It forwards column count, names, row count, cell
 * values and release to a wrapped DataModel, so subclasses only add lookup behaviour. setDataModel
 * replaces the wrapped model, and every call reads whichever model is current.
 */
package com.fr.data.index;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexDataModel;

public abstract class AbstractIndexDataModel extends AbstractDataModel implements IndexDataModel {
	protected DataModel dataModel;

	public AbstractIndexDataModel(DataModel dataModel) {
		setDataModel(dataModel);
	}

	public void setDataModel(DataModel dataModel) {
		this.dataModel = dataModel;
	}

	public int getColumnCount() throws TableDataException {
		return dataModel.getColumnCount();
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		return dataModel.getColumnName(columnIndex);
	}

	public int getRowCount() throws TableDataException {
		return dataModel.getRowCount();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
			throws TableDataException {
		return dataModel.getValueAt(rowIndex, columnIndex);
	}

	public void release() throws Exception {
		dataModel.release();
	}
}
