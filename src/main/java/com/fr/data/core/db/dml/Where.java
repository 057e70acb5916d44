/*
 * Builds a SQL WHERE clause from conditions kept as parallel lists of column name, SQL type,
 * compare code, value and the AND/OR link to the previous condition. toStatementSQLString renders
 * each condition with a "?" placeholder, and applyColumnTypeValue then binds the values into a
 * PreparedStatement. toNormalSQLString instead writes the values into the SQL text. ignoreList is
 * filled while rendering the statement form and read while binding, so toStatementSQLString must
 * run before applyColumnTypeValue for the parameter positions to line up.
 */
package com.fr.data.core.db.dml;

import com.fr.cache.list.IntList;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Where子句
 */
public class Where implements Fragment {
    /**
     * Index i in the name, type, compare and value lists describes one condition; the four lists
     * grow together in addColumn.
     */
    private List<String> columnNameList = new ArrayList<String>();
    private IntList columnTypeList = new IntList();
    private IntList compareTypeList = new IntList();
    private List<Object> columnValueList = new ArrayList<Object>();
    /**
     * Holds one entry fewer than the other lists: entry i-1 joins condition i-1 to condition i,
     * where 0 means AND and any other value means OR.
     */
    private IntList relationTypeList = new IntList();

    /**
     * Indexes of conditions that were rendered as "is null" without a placeholder, so binding must
     * skip them.
     */
    private ArrayList<Integer> ignoreList = new ArrayList<Integer>();

    public Where(){}

    /**
     * 新增Where列
     * @param columnName 列名
     * @param columnValue 列值,java.lang基本数据类型
     */
    public void addColumn(String columnName, Object columnValue) {
        // Uses a VARCHAR type, compare code 0 (=) and relation 0 (AND).
        addColumn(columnName, Types.VARCHAR, 0, columnValue, 0);
    }

    public void addColumn(String columnName, int columnType, int compareType, Object columnValue){
    	addColumn(columnName, columnType, compareType, columnValue, 0);
    }
    /**
     * 新增Where列
     * @param compareType WHERE子句比较符,比较方式
     * @param columnType java.sql.Types类型,用于预处理语句
     * @param columnName 列名
     * @param columnValue 列值,java.lang基本数据类型
     * @param relationType 逻辑运算类型
     */
    public void addColumn(String columnName, int columnType, int compareType, Object columnValue, int relationType) {
        // A null name adds nothing, so all lists stay aligned.
        if(columnName != null) {
            // A relation is stored only from the second condition on, so three conditions leave
            // two relation entries.
            if(getColumnSize() > 0) {
                relationTypeList.add(relationType);
            }

            columnNameList.add(columnName);
            columnTypeList.add(columnType);
            compareTypeList.add(compareType);
            columnValueList.add(columnValue);
        }
    }

    public int getColumnSize() {
        return columnNameList == null ? 0 : columnNameList.size();
    }

    /**
     * 验证Where条件是否成立
     * @param where Where条件
     * @return 成立则返回true
     */
	public static boolean validate(Where where) {
		return where != null && where.getColumnSize() > 0;
	}

    /**
     * 验证Where条件是否成立, 条件里不能有空
     * @param where Where条件
     * @return 成立则返回true
     */

    public static boolean validateWithoutEmptyCondition(Where where) {
        if(!validate(where)){
            return false;
        }
        if(where.columnValueList.size() == 0){
            return false;
        }

        for(Object columnValue : where.columnValueList){
            // Any value whose string form is empty, such as a blank string, makes the whole Where
            // invalid here.
            if(StringUtils.isEmpty(GeneralUtils.objectToString(columnValue))){
                return false;
            }
        }

        return true;
    }

    /**
     * 返回Where子句的SQL语句
     * @param dialect 方言
     * @return Where子句的SQL语句
     */
    @Override
    public String toStatementSQLString(Dialect dialect){
        // A null dialect falls back to the default dialect.
        if(dialect == null){
            dialect = DialectFactory.getDefaultDialect();
        }

        StringBuilder whereSQL = new StringBuilder();
        int columnSize = getColumnSize();

        if(columnSize > 0) {
        	whereSQL.append(" WHERE ");
            for(int i = 0; i < columnSize; i++) {
                if(i != 0) {
                    whereSQL.append(relationTypeList.get(i - 1) == 0 ? " AND " : " OR ");
                }

                whereSQL.append(dialect.column2SQL4WhereSQL(columnNameList.get(i), columnTypeList.get(i)));
                int compareType = compareTypeList.get(i);
                String[] nameValueRe = null;
                // A value the dialect treats as NULL, compared with code 0, becomes "is null" with
                // no "?", and its index is recorded. Other compare codes keep the placeholder even
                // for NULL.
                if(DBUtils.isNULL(columnValueList.get(i), dialect) && compareType == 0 ){
                    ignoreList.add(i);
                    nameValueRe = new String[]{" is ", "null"};
                }else{
                    // Only the operator comes from the compare code here; the "%" wrapping from
                    // getNewValueString is applied only in toNormalSQLString.
                    nameValueRe = getPlaceholderOPValueString(compareType, "?");
                }
                whereSQL.append(nameValueRe[0]);
                whereSQL.append(nameValueRe[1]);
            }
        }

        return whereSQL.toString();
    }

    /**
     * Binds the values starting at parameter position index and returns the next free position.
     * Example: index 1, three conditions, the second ignored; i=0 binds at 1, i=1 lowers index to
     * 0, i=2 binds at 0+2=2, and 0+3=3 is returned.
     */
    public int applyColumnTypeValue(Dialect dialect, Connection conn, Table table, PreparedStatement ps, int index) throws SQLException {
        // A null statement or a position below 1 binds nothing and returns index unchanged.
        if(ps == null || index <= 0){
            return index;
        }

        int size = columnNameList.size();
        for(int i  = 0; i < size; i++){
            if(ignoreList.contains(new Integer(i))){
                index --;
            }else {
                DBUtils.applyColumnTypeValue(dialect, conn, table, columnNameList.get(i), columnValueList.get(i), ps, index + i, columnTypeList.get(i), columnValueList.get(i));
            }
        }

        return index + size;
    }

    /**
     * 返回Where子句的SQL语句
     *
     * @param dialect 方言
     * @return Where子句的SQL语句
     */
    @Override
    public String toNormalSQLString(Dialect dialect) {
        // Writes values straight into the SQL text, so conditions that cannot be written safely as
        // literals are dropped rather than rendered.
        if (dialect == null) {
            dialect = DialectFactory.getDefaultDialect();
        }
        int size = columnNameList.size();
        StringBuilder whereSQL = new StringBuilder();
        String opValueString[] = null;
        String valueString = null;
        if (size > 0) {
            whereSQL.append(" WHERE ");
            // 是否已经拼接过条件
            boolean hasCondition = false;

            for (int i = 0; i < size; i++) {
                int columnFRType = DBUtils.getColumnFRType(columnTypeList.get(i));
                // Stream-typed columns are left out of the text form.
                if (columnFRType == DBConstants.FR_STREAM) {
                    continue;
                }
                valueString = GeneralUtils.objectToString(columnValueList.get(i));
                // Values containing a single or double quote drop their whole condition.
                if (valueString.contains("'") || valueString.contains("\"")) {
                    continue;
                }
                if (hasCondition) {
                    // The link comes from the entry before condition i, even if the previous
                    // condition was skipped; when that entry is missing, AND is used.
                    int relationType = relationTypeList.size() > i - 1 ? relationTypeList.get(i - 1) : 0;
                    whereSQL.append(relationType == 0 ? " AND " : " OR ");
                }
                hasCondition = true;
                // Example: compare code 10, value "ab" on a string column gives the operator "
                // like " and the value "%ab%", so the output is name like '%ab%'.
                opValueString = getOPAndValueString(compareTypeList.get(i), valueString);
                String op = opValueString[0];
                valueString = opValueString[1];
                whereSQL.append(dialect.column2SQL(columnNameList.get(i)));

                whereSQL.append(op);

                appendValueString(whereSQL, valueString, columnFRType);
            }
        }

        return whereSQL.toString();
    }

    /**
     * Only FR_STRING columns get their value wrapped in single quotes; other types are appended
     * bare.
     */
    private void appendValueString(StringBuilder whereSQL, String valueString, int columnFRType) {
        if (columnFRType == DBConstants.FR_STRING) {
            whereSQL.append('\'');
            whereSQL.append(valueString);
            whereSQL.append('\'');
        } else {
            whereSQL.append(valueString);
        }
    }

    /**
     * 清空所有列
     */
    public void clearAllColumn() {
    	// Empties the five condition lists together so they stay aligned.
    	columnNameList.clear();
    	columnTypeList.clear();
    	compareTypeList.clear();
    	columnValueList.clear();
    	relationTypeList.clear();
    }

    private static String[] getOPAndValueString(int compareType, String valueString) {
        String op = getNewOp(compareType);
        valueString = getNewValueString(compareType, valueString);
        return new String[]{op, valueString};
    }

    private static String[] getPlaceholderOPValueString(int compareType, String placeholder) {
        String op = getNewOp(compareType);
        return new String[]{op, placeholder};
    }

    /**
     * Codes 6 and 7 append "%", codes 8 and 9 prepend it, codes 10 and 11 do both, and any other
     * code leaves the value unchanged.
     */
    private static String getNewValueString(int compareType, String valueString) {
        switch (compareType) {
            case 6:
                return valueString + "%";
            case 7:
                return valueString + "%";
            case 8:
                return "%" + valueString;
            case 9:
                return "%" + valueString;
            case 10:
                return "%" + valueString + "%";
            case 11:
                return "%" + valueString + "%";
            default:
                return valueString;
        }
    }

    /**
     * Codes 0 to 5 are plain comparisons; codes 6 to 11 pair like and not like for starts-with,
     * ends-with and contains. Any unknown code falls back to "=".
     */
    private static String getNewOp(int compareType) {
        String op;
        switch (compareType) {
            case 0:
                op = "=";
                break;
            case 1:
                op = "!=";
                break;
            case 2:
                op = ">";
                break;
            case 3:
                op = ">=";
                break;
            case 4:
                op = "<";
                break;
            case 5:
                op = "<=";
                break;
            case 6:
                // 开始于
                op = " like ";
                break;
            case 7:
                // 不开始于
                op = " not like ";
                break;
            case 8:
                // 结束于
                op = " like ";
                break;
            case 9:
                // 不结束于
                op = " not like ";
                break;
            case 10:
                // 包含
                op = " like ";
                break;
            case 11:
                // 不包含
                op = " not like ";
                break;
            default:
                op = "=";
                break;
        }
        return op;
    }

    /**
     * 返回Where子句的字符串
     * @return Where子句的字符串
     */
    @Override
    public String toString(){
        // Renders with the default dialect and inlined values.
        return toNormalSQLString(null);
    }

}
