/*
 * Serializable measures of one database fetch: dataset name, cursor and query times, row and
 * column counts, connection name and id, with getSqlTime as the combined time. EMPTY_METER is a
 * shared instance whose getters return empty strings or zero and whose setters do nothing.
 * AbstractDBMetric computes getSqlTime as the sum of cursor time and query time.
 */
package com.fr.measure.metric;

import java.io.Serializable;

public interface DBMetric extends Serializable {

    /**
     * Shared instance for when nothing is measured, so callers can read values without null
     * checks. Every setter ignores its argument, so writes to it are lost, and it can be handed to
     * any number of callers.
     */
    DBMetric EMPTY_METER = new DBMetric() {
        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 6880559981761395578L;

        // String getters return an empty string rather than null, so their results can be stored
        // or concatenated directly.
        @Override
        public String getDsName() {
            return "";
        }

        // The setters do nothing: after setDsName("x"), getDsName still returns "".
        @Override
        public void setDsName(String dsName) {

        }

        @Override
        public long getCursorTime() {
            return 0;
        }

        @Override
        public void setCursorTime(long cursorTime) {

        }

        @Override
        public long getQueryTime() {
            return 0;
        }

        @Override
        public void setQueryTime(long queryTime) {

        }

        @Override
        public long getRowCount() {
            return 0;
        }

        @Override
        public void setRowCount(long rowCount) {

        }

        @Override
        public long getColumnCount() {
            return 0;
        }

        @Override
        public void setColumnCount(long columnCount) {

        }

        // Returns 0 directly, which matches the sum of the zero cursor time and zero query time.
        @Override
        public long getSqlTime() {
            return 0;
        }

		@Override
		public String getConnectionName() {
			return "";
		}

		@Override
		public void setConnectionName(String connectionName) {

		}

		@Override
		public String getConnectionId() {
			return "";
		}

		@Override
		public void setConnectionId(String connectionId) {

		}
	};

    /**
     * 数据集名称
     *
     * @return
     */
    String getDsName();

    /**
     * 数据集名称
     *
     * @param dsName
     */
    void setDsName(String dsName);

    /**
     * 游标生成时间或者获取数据时间
     *
     * @return
     */
    long getCursorTime();

    /**
     * 游标生成时间或者获取数据时间
     *
     * @param cursorTime
     */
    void setCursorTime(long cursorTime);

    /**
     * sql执行时间
     *
     * @return
     */
    long getQueryTime();

    /**
     * sql执行时间
     *
     * @param queryTime
     */
    void setQueryTime(long queryTime);

    /**
     * 数据条数
     *
     * @return
     */
    long getRowCount();

    /**
     * 数据条数
     *
     * @param rowCount
     */
    void setRowCount(long rowCount);

    /**
     * 数据列数
     *
     * @return
     */
    long getColumnCount();

    /**
     * 数据列数
     *
     * @param columnCount
     */
    void setColumnCount(long columnCount);

    /**
     * sql执行时间
     * 包括游标（异步获取时间）和执行时间
     *
     * @return
     */
    long getSqlTime();
    
	/**
	 * 连接名称
	 *
	 * @return
	 */
	String getConnectionName();

	/**
	 * 连接名称
	 *
	 * @param connectionName
	 */
	void setConnectionName(String connectionName);

	/**
	 * 连接id
	 *
	 * @return
	 */
	String getConnectionId();

	/**
	 * 连接id
	 *
	 * @param connectionId
	 */
	void setConnectionId(String connectionId);
}
