/*
 * Database-backed data model that reads result set rows forward one at a time, keeps only the
 * current row's values, and gets its row count from a separate count query. hasRow maps a
 * requested index to a target row through subclass hooks. It returns at once if the cursor already
 * sits there, lets a subclass reposition when the target lies behind the cursor, and otherwise
 * iterates the result set with a listener until the target row is loaded. getValueAt relies on
 * hasRow to load the row into currentRowValue. The row count is computed once and cached in
 * shortcutRowCount.
 */
package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.restriction.RowCountQueryExecution;
import com.fr.data.impl.restriction.SqlTimeoutChecker;
import com.fr.data.impl.restriction.TimeoutExecutor;
import com.fr.general.data.TableDataException;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.DataQueryProcessor;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 分层查询数据模型
 *
 */
public abstract class AbstractLayerDBDataModel extends AbstractDBDataModel {

    private String rowCountQuery = null;

    /**
     * Optional source of a count query that takes precedence over the dialect's generated one.
     */
    private DataQueryProcessor dataQueryProcessor;

    /**
     * Values of the single row last loaded, and its position in the rows read so far, -1 before
     * the first row.
     */
    private transient Object[] currentRowValue = null;                 //当前行的值
    private transient int currentRowIndex = -1;                         //当前行号

    private final static long ONE_SECOND = 1000; // 1秒
    /**
     * One listener is reused across hasRow calls; its returnValue carries the result out of
     * iterateResultSet.
     */
    private LayerIterateResultSetListener iListener = new LayerIterateResultSetListener();

    public AbstractLayerDBDataModel(Connection database, String sql) {
        super(database, sql);
    }

    @Override
    protected void initRowValueStatus() {
        // Back to "before the first row", so the next hasRow reads from the start.
        currentRowIndex = -1;
        currentRowValue = null;
    }

    /**
     * 得到指定行指定列的数据
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        // hasRow positions the cursor first; a row that does not exist yields null for every
        // column.
        return this.hasRow(rowIndex) ? this.currentRowValue[columnIndex] : null;
    }

    /**
     * 获取结果集行数
     *
     * @return 结果集行数
     * @throws TableDataException 数据集异常
     */
    @Override
    public int getRowCount() throws TableDataException {
        return this.shortcutGetRowCount();
    }

    //返回实际要获取的行号
    protected abstract int hasRow_rowIndex2Get(int i);

    //是否做第三个判断 期望获取的行小于当前行
    protected boolean hasRow_3rd_condition(int rowIndex2Get) {
        // By default the target is behind the cursor, which a forward-only read cannot reach
        // without the subclass action.
        return rowIndex2Get < this.currentRowIndex;
    }

    //期望获取的行小于当前行时需要做的动作
    protected abstract void hasRow_3rd_condition_action(int i) throws TableDataException;

    //这个行是否是最后一行 是的话不继续读了
    protected abstract boolean hasRow_isLastRow(int i);

    //读完结果集之后的操作
    protected abstract void hasRow_after_iterate_resultset(int rowIndex);

    public DataQueryProcessor getDataQueryProcessor() {
        return dataQueryProcessor;
    }

    public void setDataQueryProcessor(DataQueryProcessor dataQueryProcessor) {
        this.dataQueryProcessor = dataQueryProcessor;
    }

    /**
     * 判断结果集中是否有一行。
     *
     * @param rowIndex 行号
     * @return 是则返回true
     * @throws TableDataException 数据集异常
     */
    @Override
    public boolean hasRow(int rowIndex) throws TableDataException {
        // Computed before the negative check, so the hook also receives negative indexes.
        int rowIndex2Get = this.hasRow_rowIndex2Get(rowIndex);

        if (rowIndex < 0) {
            return false;
        }

        // Already positioned on the target: nothing is read.
        if (rowIndex2Get == currentRowIndex) {
            return true;
        } else if (this.hasRow_3rd_condition(rowIndex2Get)) {
            this.hasRow_3rd_condition_action(rowIndex);
        } else if (this.isCheckRowOver()) {
            return false;
        }

        try {
            this.iterateResultSet(iListener);
        } catch (Exception ex) {
            // dealWithException always throws, so the return below is reached only after a clean
            // iteration.
            this.dealWithException(ex, rowIndex);
        }

        return iListener.returnValue;
    }

    /**
     * 获得RowCount.
     */
    @Override
    protected int shortcutGetRowCount() {
        // -1 means not yet computed. Integer.MIN_VALUE marks a failure and is returned on later
        // calls without retrying. If no connection or statement is obtained, the value stays -1
        // and the next call tries again.
        if (shortcutRowCount == -1) {
            java.sql.Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            long start = System.currentTimeMillis();
            String rct_sql = this.rowCountQuery;
            // A stored procedure cannot be wrapped in a count query, so without explicit count SQL
            // it fails at once.
            if (rct_sql == null && DBUtils.isProcedure(sql)) {
                shortcutRowCount = Integer.MIN_VALUE;
                FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("FR-DBTableData_Not_Get_RowCount"));
                throw new RuntimeException(InterProviderFactory.getProvider().getLocText("FR-DBTableData_Not_Get_RowCount"));
            }
            try {
                conn = database.createConnection();
                if (conn != null) {
                    //获得sql规则.
                    if (this.dialect == null) {
                        this.dialect = DialectFactory.generateDialect(conn);
                    }

                    if (rct_sql == null) {
                        // 构造行数查询语句。
                        if (this.dataQueryProcessor != null && StringUtils.isNotBlank(this.dataQueryProcessor.getCountQuery())) {
                            rct_sql = this.dataQueryProcessor.getCountQuery();
                        } else {
                            rct_sql = this.dialect.getCountSql(sql);
                        }
                    }
                    FineLoggerFactory.getLogger().info("RowCount SQL:\n" + rct_sql);//记录SQl语句

                    stmt = conn.createStatement();
                    if (stmt != null) {
                        // The execution is checked against the SQL timeout rules before it runs,
                        // and carries the saved session namespace.
                        RowCountQueryExecution execution = new RowCountQueryExecution(Calculator.getSavedSessionNameSpace(), stmt, rct_sql);
                        SqlTimeoutChecker.checkExecution(execution);
                        rs = TimeoutExecutor.execute(execution);
                        // The count is the first column of the first row.
                        rs.next();
                        shortcutRowCount = rs.getInt(1);
                    }
                }
            } catch (Exception e) {
                // Only the message is kept in the RuntimeException; the full stack is logged here.
                shortcutRowCount = Integer.MIN_VALUE;
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                throw new RuntimeException(e.getMessage());
            } finally {
                // 关闭连接。
                DBUtils.closeConnection(conn);
                DBUtils.close(stmt);
                DBUtils.close(rs);
            }
            long end = System.currentTimeMillis();
            // Integer division, so 1999 ms is logged as 1 s.
            FineLoggerFactory.getLogger().info("RowCount costs " + (end - start) / ONE_SECOND + " s.");//记录执行耗时
        }
        return shortcutRowCount;
    }

    /**
     * Releases the connection, ignoring any error, and marks reading as over so later hasRow calls
     * for rows ahead return false without a query; then always throws with the SQL and row index.
     */
    protected void dealWithException(Exception e, int rowIndex) throws TableDataException {
        try {
            this.releaseConnection();
        } catch (Exception e1) {
            // 如果releaseConnection()中抛出异常,忽略.
        }
        setCheckRowOverState(true);
        throw new TableDataException(new StringBuffer().append(e.getMessage())
                .append("\nQuery is:").append(sql)
                .append("\nrowIndex to get is:").append(rowIndex).toString(), e);
    }

    /**
     * Advances currentRowIndex for each row read and stores values only once the target row is
     * reached, so earlier rows are skipped without being kept.
     */
    private class LayerIterateResultSetListener extends TarRowIndexIterateResultSetListener {

        private boolean returnValue;

        @Override
        protected void init() {
            returnValue = false;
        }

        @Override
        protected boolean beforeGetValuesByRowIndex(int colCount) {
            currentRowIndex++;

            //到达目标行时才记录行值
            boolean hasRow = currentRowIndex >= getTarRowIndex();

            if (hasRow) {
                currentRowValue = new Object[colCount];
            }

            return hasRow;
        }

        @Override
        protected void afterGetValueByColumnRowIndex(Object value, int colIndex) throws TableDataException {
            currentRowValue[colIndex] = value;
        }

        @Override
        protected void exceptionOnGetValueByColumnRowIndex(int colIndex) {
            // A column that fails to read is stored as null instead of failing the row.
            currentRowValue[colIndex] = null;
        }

        @Override
        protected boolean afterGetValuesByRowIndex() throws TableDataException {
            // Marks that the target row has been loaded.
            returnValue = true;

            return true;
        }

        @Override
        protected void afterIterator() {
            // If the read ended without loading the target, the subclass is told the last row
            // index reached.
            if (!returnValue) {
                hasRow_after_iterate_resultset(currentRowIndex);
            }
        }

        @Override
        protected boolean checkLastAndBreak() {
            // A subclass may declare the current row the last one; that counts as found and stops
            // reading.
            if (AbstractLayerDBDataModel.this.hasRow_isLastRow(currentRowIndex)) {
                returnValue = true;

                return true;
            }

            return false;
        }
    }

}
