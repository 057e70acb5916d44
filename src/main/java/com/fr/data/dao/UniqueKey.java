/*
 * Collects the columns of a unique constraint and renders them as a UNIQUE clause for table
 * creation. Each column name is quoted through the dialect's column2SQL, in the order the columns
 * were added. For example, columns a and b give UNIQUE (a,b), with each name as column2SQL returns
 * it.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * 表的唯一约束, 由一列或几列组成. 继承配置对象的 UniqueKey(带 id, 可克隆),
 * 也作为需要存入配置的数据对象(如内置数据集的行数据)的父类.
 */
public class UniqueKey extends com.fr.config.utils.UniqueKey {

    private static final long serialVersionUID = 1L;

    private List<Column> columns = new ArrayList<Column>();

    public UniqueKey() {
    }

    /**
     * 添加一列
     *
     * @param column 列
     */
    public void addColumn(Column column) {
        // Null columns are skipped.
        if (column != null) {
            columns.add(column);
        }
    }

    /**
     * 建表语句中的唯一约束, 如 UNIQUE (a,b)
     *
     * @param dialect 方言
     * @return 约束语句, 没有列时为 null
     */
    public String sqlConstraintString(Dialect dialect) {
        // A key with no columns yields null rather than an empty UNIQUE () clause.
        if (columns.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("UNIQUE (");
        for (int i = 0, len = columns.size(); i < len; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(dialect.column2SQL(columns.get(i).getName()));
        }
        return sb.append(')').toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        UniqueKey cloned = (UniqueKey) super.clone();
        // The clone gets its own list, so adding columns to one copy does not change the other;
        // the Column objects themselves stay shared.
        cloned.columns = new ArrayList<Column>(columns);
        return cloned;
    }
}
