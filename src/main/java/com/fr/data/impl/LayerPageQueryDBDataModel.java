/*
 * Serves a SQL result one page at a time by rewriting the query for the page that holds a
 * requested row. The layer base class calls the hook methods below; when a new page is needed, the
 * hooks release the connection, build the page statement through createPageQuery and mark the
 * model as paged. The page statement comes either from the dialect's limit form of the original
 * SQL or from a page-query template filled with start row, page size, page number and total row
 * count. startRow records the absolute index of the page's first row, and requested rows are
 * translated against it.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.general.data.TableDataException;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.DataQueryProcessor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Layer Page SQL DataModel.
 *
 */
public final class LayerPageQueryDBDataModel extends AbstractLayerDBDataModel {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /** 初始行索引。*/
    public static final String STARTROW_IDENTIFIER = "fr_startrow";
    /** 页尺寸标识符。*/
    public static final String PAGESIZE_IDENTIFIER = "fr_pagesize";
    /** 页数标识符 */
    public static final String PAGE_NUMBER_IDENTIFIER = "fr_pagenumber";
    /** 总行数标识符。*/
    public static final String ROW_COUNT_IDENTIFIER = "fr_rowcount";

    /** 初始行索引 */
    private transient int startRow;
    /** 页尺寸 */
    private int pageSize;
    /** 新的分页查询语句 */
    private String pageQuery;
    /** 是否处于分页状态，不分页必然是false */
    private boolean bePaged = false;
    /** 原始SQL */
    private String originalQuery;
    /** 参数列表 */
    private Parameter[] parameters;

    /**
     * 分页查询构造函数
     * @param database                Database.
     * @param sql                    SQL.
     * @param dataQueryProcessor    Data query processor.
     * @param pageQuery                The page query.
     * @param parameters            参数列表
     * @param pSize                    Page size.
     */
    public LayerPageQueryDBDataModel(Connection database, String sql, DataQueryProcessor dataQueryProcessor,
                                     String pageQuery, Parameter[] parameters, int pSize) {
        // The SQL is kept apart as originalQuery because createPageQuery overwrites the sql field
        // with each page's statement and must rebuild from the untouched text.
        super(database, sql);
        originalQuery = sql;
        pageSize = pSize;
        this.pageQuery = pageQuery;
        this.parameters = parameters;
        setDataQueryProcessor(dataQueryProcessor);
    }

    /**
     * Turns an absolute row index into an index within the fetched page, e.g. startRow 40 and row
     * 45 give 5.
     */
    protected int hasRow_rowIndex2Get(int row) {
        return row - startRow;
    }

    protected boolean hasRow_3rd_condition(int row) {
        // A new page is requested when the base condition holds, when no page statement has run
        // yet (bePaged false), or when row is at or past pageSize.
        return super.hasRow_3rd_condition(row) || !bePaged || row >= pageSize;
    }

    /**
     * Reloads a page: the old connection is released, the statement for the page starting at row
     * is built, the row-over check is switched off, and bePaged is set.
     */
    protected void hasRow_3rd_condition_action(int row) throws TableDataException {
        // 在有的情况下，例如sqlite资源被系统释放了， 这个时候再执行releaseConnection可能会抛出异常
        try {
            this.releaseConnection();
        } catch (SQLException e) {
            // When release fails, the handles are dropped instead of retried, so the next query
            // opens fresh ones; the error is only logged.
            connection = null;
            statement = null;
            resultSet = null;
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        // The boolean result is not checked here; without limit support, sql falls back to the
        // whole original query and startRow keeps its earlier value.
        createPageQuery(row);
        this.setCheckRowOverState(false);
        bePaged = true;
    }

    protected boolean hasRow_isLastRow(int row) {
        // A row is last when it fills the final slot of a page, e.g. pageSize 20 and row 19, or
        // when row plus startRow reaches the last row of shortcutRowCount.
        return row == pageSize - 1 || row + startRow == shortcutRowCount - 1;
    }

    protected void hasRow_after_iterate_resultset(int row) {
    }

    /**
     * Create the page query.
     */
    protected boolean createPageQuery(final int row) {
        if (StringUtils.isBlank(pageQuery)) {
            // Without a template, paging depends on the dialect building a limited statement from
            // the original SQL, row and pageSize.
            if (dialect.supportsLimitOffset(originalQuery)) {
                sql = dialect.getLimitString(originalQuery, row, pageSize);
                startRow = row;
            } else {
                sql = originalQuery;

                FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider()
                        .getLocText("FR-LayerPageReport_PageQuery_Unsupport_Msg1") + "!");

                // false means no page statement was built and sql holds the full original query.
                return false;
            }
        } else {
            startRow = row;

            // The template's own parameters come first, followed by the four paging values.
            List list = new ArrayList();
            if(!ArrayUtils.isEmpty(parameters)) {
            	list.addAll(Arrays.asList(parameters));
            }
            list.add(new Parameter(STARTROW_IDENTIFIER, new Integer(startRow)));
            list.add(new Parameter(PAGESIZE_IDENTIFIER, new Integer(pageSize)));
            // Page numbers are one-based: startRow 40 with pageSize 20 gives 40 / 20 + 1 = 3.
            list.add(new Parameter(PAGE_NUMBER_IDENTIFIER, new Integer((startRow / pageSize) + 1)));
            list.add(new Parameter(ROW_COUNT_IDENTIFIER, new Integer(shortcutRowCount)));

            // The template text is filled with the collected parameters and the result replaces
            // sql for the next query.
            sql = ParameterHelper.analyze4Templatee(pageQuery, (Parameter[]) list.toArray(new Parameter[0]));
        }

        return true;
    }
}
