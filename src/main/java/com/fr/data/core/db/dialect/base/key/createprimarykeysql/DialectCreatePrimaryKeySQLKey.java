/*
 * Appends a primary key constraint to a CREATE TABLE statement being built. Columns marked as
 * primary keys are collected in table order, rendered through the dialect, and written as one
 * clause after a comma. A KeySqlGenerator supplies the column filter, the clause keyword and any
 * trailing text, and createKeySQL assembles them. If no column qualifies, the statement is left
 * unchanged.
 */
package com.fr.data.core.db.dialect.base.key.createprimarykeysql;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.base.DialectVoidKey;
import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.tableObject.Column;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在建表语句后追加主键约束 SQL
 */
public class DialectCreatePrimaryKeySQLKey extends DialectVoidKey<DialectCreatePrimaryKeyParameter> {

    public static final DialectCreatePrimaryKeySQLKey KEY = new DialectCreatePrimaryKeySQLKey();

    /**
     * Selects columns whose isPrimaryKey is true and adds no text after the closing parenthesis.
     */
    public static KeySqlGenerator PrimaryKeySqlGenerator = new KeySqlGenerator() {

        @Override
        public String name() {
            return "PRIMARY KEY";
        }

        @Override
        public boolean filter(Column column) {
            return column.isPrimaryKey();
        }

        @Override
        public String extra(CreateTable createTable) {
            return "";
        }
    };


    private DialectCreatePrimaryKeySQLKey() {

    }

    @Override
    public void execute(DialectCreatePrimaryKeyParameter parameter, Dialect dialect) {
        CreateTable createTable = parameter.getCreateTable();
        StringBuilder sb = parameter.getCreateSql();
        String primaryKeySQL = createKeySQL(PrimaryKeySqlGenerator, createTable, dialect);
        // A blank result means there are no key columns, so no stray comma is added. The builder
        // must still be inside the column list for the appended clause to be valid SQL.
        if (StringUtils.isNotBlank(primaryKeySQL)) {
            sb.append(',').append(primaryKeySQL);
        }
    }

    /**
     * Returns an empty string when the filter matches no column; otherwise it returns the full
     * clause without a leading comma.
     */
    private String createKeySQL(KeySqlGenerator keySqlGenerator, CreateTable createTable, Dialect dialect) {
        List<Column> keyColumns = new ArrayList<Column>();
        int length = createTable.getColumnSize();
        for (int i = 0; i < length; i++) {
            if (keySqlGenerator.filter(createTable.getColumn(i))) {
                keyColumns.add(createTable.getColumn(i));
            }
        }
        if (keyColumns.size() < 1) {
            return "";
        }
        // For key columns id and code this builds PRIMARY KEY (id,code), with each name as
        // column2SQL renders it; the comma goes only between names, never after the last one.
        StringBuffer sql = new StringBuffer(keySqlGenerator.name() + " (");
        int size = keyColumns.size();
        for (int i = 0; i < size; i++) {
            sql.append(dialect.column2SQL(keyColumns.get(i).getName()));
            if (i < size - 1) {
                sql.append(',');
            }
        }
        sql.append(')');
        // The generator's trailing text follows the closing parenthesis; for the primary key
        // generator it is empty.
        sql.append(keySqlGenerator.extra(createTable));
        return sql.toString();
    }

    public interface KeySqlGenerator {

        boolean filter(Column column);

        String name();

        String extra(CreateTable createTable);
    }
}
