package com.fr.data.impl;

import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.restriction.MemoryAlarmException;

import java.util.List;

public abstract class AbstractCacheDBDataModel extends AbstractDBDataModel {

	/** 缓存的行数据. */
	protected transient List row_list;

	/**
	 * Caches rows while the result set is walked, up to the row hasRow asked for.
	 */
	private TarRowIndexIterateResultSetListener iListener = new TarRowIndexIterateResultSetListener() {

		private Object[] tmpObjectArray;

		@Override
        protected void init() {

		}

		// A new array for every row, so each cached row keeps its own values rather than sharing
		// one buffer.
		@Override
        protected boolean beforeGetValuesByRowIndex(int totalColumnCount) {

			tmpObjectArray = new Object[totalColumnCount];

			return true;
		}

		/**
		 * @param columnRowValue
		 *            the requested column's value from resultset
		 * @param columnIndex
		 *            the indexth columnindex
		 * @exception TableDataException
		 */
		@Override
        protected void afterGetValueByColumnRowIndex(Object columnRowValue, int columnIndex) throws TableDataException {

			tmpObjectArray[columnIndex] = columnRowValue;

			hasRow_g(columnIndex, columnRowValue);
		}

		// Returning true stops the walk as soon as the target row is cached. iterateResultSet then
		// returns without closing the connection or marking the data as fully read, so the next
		// call goes on from the same cursor.
		@Override
        protected boolean afterGetValuesByRowIndex() throws TableDataException {

			row_list.add(tmpObjectArray);

			return hasRow_alreadyCachedData(this.getTarRowIndex());
		}

		// A column whose read raised SQLException is cached as null, and the row is still kept.
		@Override
        protected void exceptionOnGetValueByColumnRowIndex(int columnIndex) {
			tmpObjectArray[columnIndex] = null;
		}

		@Override
        protected void afterIterator() {
			// do nothing
		}

	};

	public AbstractCacheDBDataModel(Connection database, String sql) {

		super(database, sql);
	}

	/**
	 * 
	 * @return boolean if has the given row
	 * @param rowIndex
	 *            the row number, >= 0
	 * @exception TableDataException
	 * @see com.fr.data.impl.AbstractDBDataModel#hasRow(int)
	 */
	@Override
	public boolean hasRow(int rowIndex) throws TableDataException {

		// Negative indexes are rejected before any query runs.
		if (!hasRow_validateRowIndex(rowIndex)) {

			return false;
		}

		if (hasRow_alreadyCachedData(rowIndex)) {
			return true;
		} 
		
		// Once the result set has been read to the end, a row that is not cached does not exist.
		if (isCheckRowOver()) {
			return false;
		} 
		
		try {
			iListener.setTarRowIndex(rowIndex);
			iterateResultSet(iListener);
		} catch (MemoryAlarmException oOMe) {
			throw new MemoryAlarmException(oOMe.getMessage(), oOMe.getLocaleKey());
		} catch (Exception exp) {
			try {
				releaseConnection();
			} catch (Exception el) {
    			FineLoggerFactory.getLogger().error("Error happens while releaseConnection");
			}
			if (exp.getCause() != null){
				FineLoggerFactory.getLogger().error("Caused By:" + exp.getCause().getMessage(), exp.getCause());
			} 
			// After a failed walk, the model is marked as fully read, so later hasRow calls answer
			// from the cache instead of querying again.
			setCheckRowOverState(true);
			throw new TableDataException(exp.getMessage(), exp);
		}

		return hasRow_alreadyCachedData(rowIndex);
	}

	/**
	 * if the given row is valid ,if not, just return false
	 * 
	 * @param rowIndex
	 *            the given rowIndex
	 * @return true if the given row valid.
	 */
	protected boolean hasRow_validateRowIndex(int rowIndex) {

		return rowIndex >= 0;
	}

	/**
	 * 
	 * check if allready cach the given row
	 * 
	 * @param rowIndex
	 * @return boolean if the cache has cached the <code>rowIndex</code> data.
	 * @exception TableDataException
	 */
	protected abstract boolean hasRow_alreadyCachedData(int rowIndex) throws TableDataException;

	/**
	 * @param columnRowValue
	 * @param columnIndex
	 * @throws TableDataException
	 */
	protected void hasRow_g(int columnIndex, Object columnRowValue) throws TableDataException {
		// do nothing
	}
}
