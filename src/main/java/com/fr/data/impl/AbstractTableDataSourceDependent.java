/*
 * Finds table data by name for subclasses. It looks first in an attached TableDataSource, taking
 * one from the calculator when none is attached, then in the global table-data configuration, and
 * finally falls back to the empty table. The found table data is cloned before it is returned, so
 * callers get a copy rather than the stored instance.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.file.TableDataConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLable;
import com.fr.third.javax.annotation.Nonnull;
import com.fr.third.javax.annotation.Nullable;

/**
 * 依赖于表数据源的抽象表数据
 *
 */
public abstract class AbstractTableDataSourceDependent extends AbstractTableData implements XMLable, TableDataSourceDependent {

    private static final long serialVersionUID = 259163600355320856L;

    /**
     * Not serialized; once taken from a calculator it is kept and reused.
     */
    private transient TableDataSource source = null;

    /**
     * 设置表数据源
     */
    public void setTableDataSource(TableDataSource source) {
        this.source = source;
    }

    /**
     * 获得表数据源
     */
    public TableDataSource getTableDataSource() {
        return source;
    }

    @Nonnull
    TableData createTableData(String tableDataName, Calculator calculator) {
        // A blank name returns the empty table without any lookup or clone.
        if (StringUtils.isBlank(tableDataName)) {
            return TableData.EMPTY_TABLEDATA;
        }
        TableData tableData = readTableDataFromSource(calculator, tableDataName);

        if (tableData == null) {
            // 从全局数据集配置中读取
            TableData local = TableDataConfig.getInstance().getTableData(tableDataName);
            tableData = local == null ? TableData.EMPTY_TABLEDATA : local;
        }
        try {
            // If cloning fails, the error is logged and the uncloned instance is returned.
            tableData = (TableData) tableData.clone();
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return tableData;
    }

    @Nullable
    private TableData readTableDataFromSource(Calculator calculator, String tableDataName) {
        if (this.source != null) {
            return this.source.getTableData(tableDataName);
        } else {
            // The calculator's source is cached in the field, so later calls use it even if a
            // different calculator is passed.
            if (calculator != null) {
                this.source = (TableDataSource) calculator.getAttribute(TableDataSource.KEY);
            }
            return source == null ? null : source.getTableData(tableDataName);
        }
    }


}
