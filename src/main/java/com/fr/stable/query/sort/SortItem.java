/*
 * One ordering or grouping key that pairs a column with a direction; plain names are wrapped as
 * plain columns, and copy, equals and hashCode cover both the column and the direction.
 */
package com.fr.stable.query.sort;

import com.fr.stable.AssistUtils;
import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.data.column.PlainColumn;

/**
 * 排序或分组的一项: 列与升降序, 默认升序
 */
public class SortItem {

    private Column column;
    private boolean asc = true;

    public SortItem(String columnName) {
        this(columnName, true);
    }

    public SortItem(String columnName, boolean asc) {
        // A bare name becomes a PlainColumn wrapped under PlainColumn.KEY, which getColumnName
        // later unwraps to recover the name.
        this(Column.newColumn(PlainColumn.KEY, new PlainColumn(columnName)), asc);
    }

    public SortItem(Column column) {
        this(column, true);
    }

    public SortItem(Column column, boolean asc) {
        this.column = column;
        this.asc = asc;
    }

    public Column getColumn() {
        return column;
    }

    /**
     * 列名: 普通列为其名字, 其他列为其文本
     *
     * @return 列名
     */
    public String getColumnName() {
        if (column == null) {
            return null;
        }
        // When unwrapping yields no PlainColumn, the column's own text is used as the name.
        PlainColumn plainColumn = column.unWrapColumn(PlainColumn.KEY);
        return plainColumn != null ? plainColumn.getName() : column.toString();
    }

    public boolean isDesc() {
        return !asc;
    }

    /**
     * 复制, 列也被克隆
     *
     * @return 副本
     */
    public SortItem copy() {
        // If cloning is unsupported, the copy shares the same column object, so only the direction
        // is independent.
        Column copiedColumn = column;
        if (column != null) {
            try {
                copiedColumn = column.clone();
            } catch (CloneNotSupportedException ignore) {
                copiedColumn = column;
            }
        }
        return new SortItem(copiedColumn, asc);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SortItem
                && ((SortItem) o).asc == asc
                && AssistUtils.equals(((SortItem) o).column, column);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(column, asc);
    }

    @Override
    public String toString() {
        // A null column prints as "null ASC" or "null DESC".
        return getColumnName() + (asc ? " ASC" : " DESC");
    }
}
