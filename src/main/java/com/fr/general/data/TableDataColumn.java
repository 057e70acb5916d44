/*
 * Refers to one column of a DataModel, by name or by 1-based number, and resolves it to the
 * 0-based index the model uses. Two private subclasses carry the two forms; the static factories
 * and readXML choose between them, and writeXML stores them back as a "columnName" or "ci"
 * attribute. Each instance caches its resolved index on the first lookup, so it keeps the index
 * from the first table it was resolved against. A name starting with "=" is a formula that picks
 * the column, and "#n" means column number n.
 */
package com.fr.general.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 数据集列.用于绑定数据集列属性,现在可以是具体的列号/列名/公式列号
 */
public abstract class TableDataColumn implements Serializable, Cloneable {
    /**
     * Cached result of getColumnIndex: null until first resolved, and Integer.MIN_VALUE when no
     * column matched. Being transient, it is resolved again in a deserialized copy.
     */
    protected transient Integer realColumnIndex = null;

    private TableDataColumn() {

    }

    /**通过列名创建DataColumn
     * @param columnName 数据集列名
     * @return TableDataColumn
     */
    public static TableDataColumn createColumn(String columnName) {
        return new ColumnName(columnName);
    }

    /**
     * 通过列号创建DataColumn
     * @param columnIndex 数据集列号
     * @return TableDataColumn
     */
    public static TableDataColumn createColumn(int columnIndex) {
        return new ColumnIndex(columnIndex);
    }

    /**
     * 获取在数据集中实际对应的列序号
     * @param table 数据集
     * @param valueCal CalculatorProvider
     * @return 列序号
     */
    public abstract int getColumnIndex(DataModel table, CalculatorProvider valueCal);

    /**
     * 获取TableDataColumn名称
     * @param column TableDataColumn
     * @return TableDataColumn名称
     */
    public static String getColumnName(TableDataColumn column) {
        if (column == null) {
            return null;
        }
        if (column instanceof ColumnName) {
            return ((ColumnName) column).getName();
        }
        return column.toString();
    }


    /**
     * A shallow copy, which also carries any cached realColumnIndex.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**读取列绑定数据
     * @param reader XMLableReader
     * @return TableDataColumn
     */
    public static TableDataColumn readXML(XMLableReader reader) {
        String columnName, ci, columnIndex;
        if ((columnName = reader.getAttrAsString("columnName", null)) != null) {
            return createColumn(columnName);
        } else if ((ci = reader.getAttrAsString("ci", null)) != null) {
            // The "ci" attribute is already 1-based and used as it is, while the legacy
            // "columnIndex" attribute is 0-based, so columnIndex="2" becomes column 3.
            return createColumn(Integer.parseInt(ci));
        } else if ((columnIndex = reader.getAttrAsString("columnIndex", null)) != null) {
            //以前columnIndex是从0 开始的所以这里要加1
            return createColumn(Integer.parseInt(columnIndex) + 1);
        } else {
            // With none of the three attributes there is no column binding, and null is returned.
            return null;
        }

    }

    /**
     * 把列绑定数据写入xml
     * @param writer writer
     * @param column column
     */
    public static void writeXML(XMLPrintWriter writer, TableDataColumn column) {
        // Only the attribute is written, so the caller owns the enclosing tag; null or any other
        // type writes nothing.
        if (column instanceof ColumnIndex) {
            writer.attr("ci", ((ColumnIndex) column).index);
        } else if (column instanceof ColumnName) {
            writer.attr("columnName", ((ColumnName) column).name);
        }
    }

    private static class ColumnName extends TableDataColumn {
        private String name = null;

        public ColumnName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public int getColumnIndex(DataModel table, CalculatorProvider valueCal) {
            if (this.realColumnIndex == null) {
                // Formula names are evaluated on every call and never cached. A Number result such
                // as 2 becomes column #2, which resolves to index 1; any other value is turned to
                // text and looked up as a name. If evaluation throws, the error is logged and the
                // name is then matched literally.
                if (name.startsWith("=")) {
                    try {
                        Object value = valueCal.evalValue(name.substring(1));
                        if (value instanceof Number) {
                            return createColumn(((Number) value).intValue()).getColumnIndex(table, valueCal);
                        } else {
                            return createColumn(GeneralUtils.objectToString(value)).getColumnIndex(table, valueCal);
                        }
                    } catch (UtilEvalError e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }

                // Setting the not-found marker before the search means a failed lookup is cached
                // too, so later calls return MIN_VALUE without searching again.
                this.realColumnIndex = Integer.MIN_VALUE;

                // A name such as "#3" is read as column number 3, which gives index 2 when the
                // table has at least 3 columns.
                if (name.matches("^#\\d+$")) {
                    this.realColumnIndex = createColumn(Integer.parseInt(name.substring(1))).
                            getColumnIndex(table, valueCal);
                    return this.realColumnIndex;
                }

                // If the column count can't be read, it stays 0, the loop is skipped and the
                // not-found marker remains.
                int count = 0;
                try {
                    count = table.getColumnCount();
                } catch (TableDataException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                for (int i = 0; i < count; i++) {
                    try {
                        // The first column whose name matches under
                        // ComparatorUtils.tableDataColumnNameEquals wins, and later duplicates are
                        // never reached.
                        if (ComparatorUtils.tableDataColumnNameEquals(name, table.getColumnName(i))) {
                            this.realColumnIndex = i;
                            break;
                        }
                    } catch (TableDataException e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }

                if (this.realColumnIndex == Integer.MIN_VALUE) {
                    FineLoggerFactory.getLogger().error("Not found data column" + name);
                }
            }

            return this.realColumnIndex;
        }

        public boolean equals(Object obj) {
            return (obj instanceof ColumnName) && (((ColumnName) obj).name.equals(this.name));
        }

        public int hashCode() {
            return this.name.hashCode();
        }

        public String toString() {
            return this.name;
        }
    }

    private static class ColumnIndex extends TableDataColumn {
        private int index;

        public ColumnIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return this.index;
        }

        public int getColumnIndex(DataModel table, CalculatorProvider valueCal) {
            if (this.realColumnIndex == null) {
                this.realColumnIndex = Integer.MIN_VALUE;
                try {
                    // Accepts numbers up to the column count and stores index - 1, so with 5
                    // columns, #5 gives 4. Numbers such as 6 or -1 for that table keep MIN_VALUE.
                    if (0 <= this.index && this.index <= table.getColumnCount()) {
                        this.realColumnIndex = this.index - 1;
                    }
                } catch (TableDataException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }

            return this.realColumnIndex;
        }

        public boolean equals(Object obj) {
            return (obj instanceof ColumnIndex) && ((ColumnIndex) obj).index == this.index;
        }

        public int hashCode() {
            return this.index;
        }

        public String toString() {
            return "#" + this.index;
        }
    }
}
