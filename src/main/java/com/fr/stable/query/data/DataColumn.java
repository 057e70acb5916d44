/*
 * Pairs a query Column with an optional alias. The deprecated accessors for name, modifier, func
 * and restriction work on the PlainColumn found under PlainColumn.KEY. Each getter returns null
 * when there is no column. Each setter creates a PlainColumn when the column is null, edits the
 * wrapped PlainColumn when it is of that type, and throws UnsupportedOperationException for any
 * other column type. Equality and hash use both the column and the alias.
 */
package com.fr.stable.query.data;

import com.fr.stable.AssistUtils;
import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.data.column.ColumnType;
import com.fr.stable.query.data.column.PlainColumn;
import com.fr.stable.query.data.func.ColumnFunc;
import com.fr.stable.query.data.func.SimpleColumnFunc;
import com.fr.stable.query.restriction.Restriction;

public class DataColumn {

    private Column column;

    private String alias;

    public DataColumn() {}

    @Deprecated
    public DataColumn(String name) {
        // The legacy constructors always wrap a PlainColumn under PlainColumn.KEY. The Column
        // constructor instead accepts any column type.
        this.column = Column.newColumn(PlainColumn.KEY, new PlainColumn(name));
    }

    @Deprecated
    public DataColumn(String name, String modifier) {
        this.column = Column.newColumn(PlainColumn.KEY, new PlainColumn(name, modifier));
    }

    @Deprecated
    public DataColumn(String name, String modifier, ColumnFunc func) {
        this.column = Column.newColumn(PlainColumn.KEY, new PlainColumn(name, modifier, func));
    }

    public DataColumn(Column column) {
        this.column = column;
    }

    @Deprecated
    public String getName() {
        // A null column short-circuits to null. Otherwise any null returned by unWrapColumn is
        // passed on as null rather than dereferenced.
        PlainColumn c = column != null ? column.unWrapColumn(PlainColumn.KEY) : null;
        return c == null ? null : c.getName();
    }

    @Deprecated
    public void setName(String name) {
        if (column == null) {
            // The first setter call on an empty DataColumn creates the PlainColumn, setting only
            // the name.
            column = Column.newColumn(PlainColumn.KEY, new PlainColumn(name));
        } else if (!column.isType(PlainColumn.KEY)) {
            // The message uses the simple class name of the wrapper column.
            throw new UnsupportedOperationException(column.getClass().getSimpleName()
                    + " not support action: setName");
        } else {
            column.unWrapColumn(PlainColumn.KEY).setName(name);
        }
    }

    @Deprecated
    public String getModifier() {
        PlainColumn c = column != null ? column.unWrapColumn(PlainColumn.KEY) : null;
        return c == null ? null : c.getModifier();
    }

    @Deprecated
    public void setModifier(String modifier) {
        if (column == null) {
            // The fresh PlainColumn has only the modifier set. Its name stays unset until setName
            // is called.
            PlainColumn c = new PlainColumn();
            c.setModifier(modifier);
            column = Column.newColumn(PlainColumn.KEY, c);
        } else if (!column.isType(PlainColumn.KEY)) {
            throw new UnsupportedOperationException(column.getClass().getSimpleName()
                    + " not support action: setModifier");
        } else {
            column.unWrapColumn(PlainColumn.KEY).setModifier(modifier);
        }
    }

    @Deprecated
    public ColumnFunc getFunc() {
        PlainColumn c = column != null ? column.unWrapColumn(PlainColumn.KEY) : null;
        return c == null ? null : c.getFunc();
    }

    @Deprecated
    public void setFunc(ColumnFunc func) {
        if (column == null) {
            // As in setModifier, only the function is set on the newly created PlainColumn.
            PlainColumn c = new PlainColumn();
            c.setFunc(func);
            column = Column.newColumn(PlainColumn.KEY, c);
        } else if (!column.isType(PlainColumn.KEY)) {
            throw new UnsupportedOperationException(column.getClass().getSimpleName()
                    + " not support action: setFunc");
        } else {
            column.unWrapColumn(PlainColumn.KEY).setFunc(func);
        }
    }

    @Deprecated
    public Restriction getRestriction() {
        PlainColumn c = column != null ? column.unWrapColumn(PlainColumn.KEY) : null;
        return c == null ? null : c.getRestriction();
    }

    @Deprecated
    public void setRestriction(Restriction restriction) {
        if (column == null) {
            // Only the restriction is set on the newly created PlainColumn.
            PlainColumn c = new PlainColumn();
            c.setRestriction(restriction);
            column = Column.newColumn(PlainColumn.KEY, c);
        } else if (!column.isType(PlainColumn.KEY)) {
            throw new UnsupportedOperationException(column.getClass().getSimpleName()
                    + " not support action: setRestriction");
        } else {
            column.unWrapColumn(PlainColumn.KEY).setRestriction(restriction);
        }
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isColumnType(ColumnType<?> type) {
        // Returns false rather than throwing when no column is held.
        return column != null && column.isType(type);
    }

    public <T> T getColumn(ColumnType<T> type) {
        // Returns null when no column is held. Otherwise the result is whatever unWrapColumn
        // returns for that type.
        return column != null ? column.unWrapColumn(type) : null;
    }

    public Column getRawColumn() {
        return column;
    }

    public static DataColumn rowsCountColumn() {
        // Builds a PlainColumn named "*" with a null modifier and the COUNT function, with no
        // alias.
        return new DataColumn(Column.newColumn(PlainColumn.KEY, new PlainColumn("*", null,
                SimpleColumnFunc.COUNT)));
    }

    @Override
    public String toString() {
        // For example, a column printing as "x" with alias "n" gives "x AS n". No column with
        // alias "n" gives " AS n".
        String result = column != null ? column.toString() : "";
        if (alias != null) {
            result += " AS " + alias;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two consistent.
        return AssistUtils.hashCode(column, alias);
    }

    @Override
    public boolean equals(Object obj) {
        // Uses instanceof, so a subclass instance can equal a plain DataColumn when its column and
        // alias match.
        return obj instanceof DataColumn
                && AssistUtils.equals(((DataColumn) obj).column, column)
                && AssistUtils.equals(((DataColumn) obj).alias, alias);
    }
}
