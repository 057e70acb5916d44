/*
 * Plain holder for the metrics of one data-model fetch: data set name, cursor and query times, row
 * and column counts, and connection name and id, each with a getter and setter that override
 * AbstractDBMetric. Strings start empty and numbers start at zero, so an unset metric prints
 * blanks and zeros.
 */
package com.fr.data.impl.measure;

import com.fr.measure.metric.AbstractDBMetric;

/**
 * 数据模型取数时记录的度量: 数据集名, 耗时, 行列数与连接
 */
public class DefaultDBMetric extends AbstractDBMetric {

    private static final long serialVersionUID = 1L;

    private String dsName = "";
    private long cursorTime;
    private long queryTime;
    private long rowCount;
    private long columnCount;
    private String connectionName = "";
    private String connectionId = "";

    public DefaultDBMetric() {
    }

    @Override
    public String getDsName() {
        return dsName;
    }

    @Override
    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    @Override
    public long getCursorTime() {
        return cursorTime;
    }

    @Override
    public void setCursorTime(long cursorTime) {
        this.cursorTime = cursorTime;
    }

    @Override
    public long getQueryTime() {
        return queryTime;
    }

    @Override
    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    @Override
    public long getRowCount() {
        return rowCount;
    }

    @Override
    public void setRowCount(long rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public long getColumnCount() {
        return columnCount;
    }

    @Override
    public void setColumnCount(long columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public String getConnectionName() {
        return connectionName;
    }

    @Override
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    @Override
    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    @Override
    public String toString() {
        // Both times get an ms suffix, so query 12 and cursor 3 print as "query:12ms, cursor:3ms";
        // the connection id is not printed.
        return "DBMetric[ds:" + dsName + ", connection:" + connectionName + ", rows:" + rowCount
                + ", columns:" + columnCount + ", query:" + queryTime + "ms, cursor:" + cursorTime + "ms]";
    }
}
