/*
 * Static helpers for the data layer: they find columns in a DataModel, build SELECT text through
 * Select and a Dialect, read and convert ResultSet values, and encode dictionary values as strings
 * with a type suffix and decode them again. They also cache database metadata in static maps keyed
 * by Connection. getDatabaseSchema fills schemaMap and refreshSchema overwrites it. getTables
 * fills a connection → schema → TableProcedure[] map chosen by object type, and refreshTables
 * drops one schema from that map so the next getTables call loads it again. readDictObject
 * reverses the type suffixes that writeDictObject appends.
 */
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.core.i18n.DisplayFunctionName;
import com.fr.data.impl.Connection;
import com.fr.data.operator.DataOperator;
import com.fr.data.util.function.DataFunction;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleTypes;

public class DataCoreUtils {

    // hashMap 用于记录每种数据库的table list,proc list
    private static Map schemaMap = new HashMap();
    /**
     * Cache for TABLE listings, keyed by Connection, each value being a map from schema name to
     * the TableProcedure[] loaded for it.
     */
    private static Map tableMap = new HashMap();
    /**
     * Same layout as tableMap, used when the requested type is VIEW.
     */
    private static Map viewMap = new HashMap();
    /**
     * Same layout as tableMap, used for PROCEDURE in getTables and refreshTables, and filled
     * directly by putProcedureMap.
     */
    private static Map procedureMap = new HashMap();

    /**
     * Exclusive upper bound for the numeric suffix in getOnlyColumnName, so suffixes run from _2
     * to _1199.
     */
    private static final int MAX_SUFFIX_INDEX = 1200;

    private DataCoreUtils() {
    }

    /**
     * 根据数据模型和列名查找对应的列索引
     *
     * @param dataModel 数据模型
     * @param name      列名
     * @return 列索引, 未找到时返回-1
     * @throws TableDataException 读取列信息出错
     */
    public static int getColumnIndexByName(DataModel dataModel, String name) throws TableDataException {
        // Linear scan that returns the first matching column, so duplicate names resolve to the
        // lowest index.
        int columnCount = dataModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (ComparatorUtils.tableDataColumnNameEquals(dataModel.getColumnName(i), name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 从Oracle专有类型中得到类型.
     *
     * @param str Oracle类型名
     * @return 对应的类型值, 找不到时返回-10
     */
    public static int calculateOracleType(String str) {
        try {
            // 首先用反射获得str对应的Oracle Type的能力
            Class<OracleTypes> cls = OracleTypes.class;
            // The name is upper-cased before the reflective lookup, so "cursor" and "CURSOR" both
            // resolve to the OracleTypes.CURSOR field.
            Field oraField = cls.getDeclaredField(str.toUpperCase());
            // The field is static, so the object passed to getInt is ignored and the constant's
            // value is read.
            return oraField.getInt(cls);
        } catch (Exception e) {
            // Any failure gives -10, including an unknown name, a null str or a field that is not
            // an int.
            return -10;
        }
    }

    /**
     * 获得计算函数简短一点的函数名. 不包含包定义跟Function字样.
     *
     * @param func 函数对象
     * @return 函数的简短名称
     */
    public static String getFunctionBriefName(DataFunction func) {
        if (func == null) {
            return "";
        }

        String functionClass = func.getClass().getName();
        // The name is cut after the last dot and before its last eight characters, the length of
        // "Function"; for "a.b.SumFunction" began is 3 and becomes 4, end is 15 - 8 = 7, and the
        // result is "Sum".
        int began = functionClass.lastIndexOf("."), end = functionClass.length() - "Function".length();
        // With no package there is no dot, and the cut starts at index 0.
        began = (began == -1) ? 0 : began + 1;
        return functionClass.substring(began, end);
    }

    /**
     * 获得计算函数对应显示名称.
     *
     * @param func 函数对象
     * @return 函数对应显示名称
     */
    public static String getFunctionDisplayName(DataFunction func) {
        if (func == null) {
            return "";
        }

        String functionClass = func.getClass().getName();
        int began = functionClass.lastIndexOf(".");
        int end = functionClass.length() - "Function".length();
        began = (began == -1) ? 0 : began + 1;
        // The short name is worked out the same way as in getFunctionBriefName, then mapped to a
        // locale key and translated by the current locale provider.
        String key = DisplayFunctionName.getLocaleKey(functionClass.substring(began, end));
        return InterProviderFactory.getProvider().getLocText(key);
    }

    /**
     * 由给定的参数,生成select语句.
     *
     * @param schema  表所在的schema
     * @param tabName 表名
     * @param dialect 数据库方言
     * @return SQL SELECT语句
     */
    public static String createSelectSQL(String schema, String tabName, Dialect dialect) {
        return createSelectSQL(new Table(schema, tabName), null, dialect);
    }


    /**
     * @see #createSelectSQL(String, String, Dialect)
     */
    public static String createSelectSQL(String schema, String tabName) {
        return createSelectSQL(new Table(schema, tabName), null, null);
    }

    /**
     * @see #createSelectSQL(String, String, Dialect)
     */
    public static String createSelectSQL(Table table, Dialect dialect) {
        return createSelectSQL(table, null, dialect);
    }

    /**
     * @see #createSelectSQL(String, String, Dialect)
     */
    public static String createSelectSQL(Table tab, String[] fnames, Dialect dialect) {
        // A null field array adds no column names to the Select.
        int numbers = fnames == null ? 0 : fnames.length;
        Select select = new Select(tab, dialect);
        for (int i = 0; i < numbers; i++) {
            select.addColumnName(fnames[i]);
        }
        return select.toNormalSQLString();
    }

    /**
     * 创建查找列sql
     * @param schema database
     * @param tabName table name
     * @param dialect dialect
     * @return  String
     */
    public static String createColumnSelectSQL(String schema, String tabName, Dialect dialect) {
        return createColumnSelectSQL(new Table(schema, tabName), dialect);
    }

    /**
     * @see #createColumnSelectSQL(String, String, Dialect)
     */
    public static String createColumnSelectSQL(Table table, Dialect dialect) {
        return new Select(table, dialect).noResultSQL();
    }

    /**
     * 从结果集中提取对象.
     *
     * @param rs       结果集
     * @param columnId ResultSet 中的列Id
     * @param type     ResultSet 中的类型
     * @param from     原始的字符集
     * @param to       转化成的字符集
     * @return Object 对象
     * @throws SQLException 查询对象出错则抛出异常
     */
    public static Object getResultSetObject(ResultSet rs, int columnId, int type, String from, String to, Dialect dialect, SQLTypeHandler sqlTypeHandler, boolean needCharSet) throws SQLException {
        Object obj = getResultSetObject(rs, columnId, type, dialect, sqlTypeHandler);
        // Only String values go through the charset conversion when needCharSet is set; a null
        // value becomes Primitive.NULL, and any other value is returned unchanged.
        return (needCharSet && obj instanceof String)
                ? DBUtils.changeCharset((String) obj, from, to)
                : (obj == null) ? Primitive.NULL : obj;
    }

    /**
     * 通过表名获取TableData
     * @param manager 数据连接管理类
     *
     * @param name
     *          表名
     * @return TableData
     *          对应的数据集
     * @throws Exception
     *          取不到数据集
     */
    public static TableData getClonedTableData(DatasourceManagerProvider manager, String name) throws Exception{
        return  manager.getTableData(name);
    }

    public static Object getResultSetObject(ResultSet rs, int columnId, int type, Dialect dialect, SQLTypeHandler sqlTypeHandler) throws SQLException {
        // The conversion depends only on the handler; type and columnId are passed through to it.
        return sqlTypeHandler.getValue(rs, type, columnId);
    }

    /**
     * 写Dictionary中的对象
     *
     * @param v 对象
     * @return 写成字符串
     */
    public static String writeDictObject(Object v) {
        if (v == null) {
            // This sentinel is the only encoding that readDictObject turns back into null.
            return "null:null";
        }

        if (v instanceof String) {
            // Strings get no suffix and are returned as they are.
            return (String) v;
        } else if (v instanceof Number) {
            if (v instanceof Integer) {
                // Each numeric type gets its own suffix; for example Long 42 is written as "42:L",
                // which readDictObject parses back into Long 42.
                return v + ":I";
            } else if (v instanceof Long) {
                return v + ":L";
            } else if (v instanceof Float) {
                return v + ":F";
            } else if (v instanceof Double) {
                return v + ":D";
            } else if (v instanceof BigInteger) {
                return v + ":BI";
            } else if (v instanceof BigDecimal) {
                return v + ":BD";
            }
        } else if (v instanceof Boolean) {
            return v + ":B";
        } else if (v instanceof Date) {
            // Dates are formatted with DateUtils.DATEFORMAT2 and read back by
            // DateUtils.object2Date.
            return DateUtils.DATEFORMAT2.format((Date) v) + ":DT";
        }

        // Number subtypes without a suffix, such as Short, and any other type fall back to
        // toString, so they read back as plain Strings.
        return v.toString();
    }

    /**
     * 读Dictionary中的对象
     *
     * @param v 对象字符串
     * @return 读出对象
     */
    public static Object readDictObject(String v) {
        Object obj = v;

        // Only strings that contain a colon are decoded; any other string, and null, is returned
        // unchanged.
        if (v != null && v.matches(".*:.*")) {
            if (v.equals("null:null")) {
                return null;
            }

            // 这一块会拿所有能转换的字符串就都转换了
            try {
                if (v.endsWith(":I")) {
                    // Stripping the last two characters removes the two-character suffix; the
                    // BigInteger and BigDecimal branches strip three.
                    obj = Integer.valueOf(v.substring(0, v.length() - 2));
                } else if (v.endsWith(":L")) {
                    obj = Long.valueOf(v.substring(0, v.length() - 2));
                } else if (v.endsWith(":F")) {
                    obj = Float.valueOf(v.substring(0, v.length() - 2));
                } else if (v.endsWith(":D")) {
                    obj = Double.valueOf(v.substring(0, v.length() - 2));
                } else if (v.endsWith(":BI")) {
                    obj = new BigInteger(v.substring(0, v.length() - 3));
                } else if (v.endsWith(":BD")) {
                    obj = new BigDecimal(v.substring(0, v.length() - 3));
                }
            } catch (NumberFormatException ex) {
                // 无法转换为数字时保留原字符串
                obj = v;
            }

            // The boolean and date suffixes are checked after the numeric ones. ":BI" and ":BD" do
            // not end in ":B", so each value matches only one branch. Boolean.valueOf gives true
            // only for "true", ignoring case.
            if (v.endsWith(":B")) {
                obj = Boolean.valueOf(v.substring(0, v.length() - 2));
            } else if (v.endsWith(":DT")) {
                obj = DateUtils.object2Date(v.substring(0, v.length() - 3), true);
            }
        }

        return obj;
    }

    /**
     * 通过行列获取对应的数据. -1列表示序号列.
     *
     * @param dataModel 数据模型
     * @param rowIndex  行index
     * @param colIndex  列index
     * @return 数据对象
     */
    public static Object getTableDataValue(DataModel dataModel, int rowIndex, int colIndex) {
        if (colIndex < -1) {
            return null;
        }
        try {
            // 当column为-1的时候, 直接返回行号
            return (colIndex == -1) ? new Integer(rowIndex + 1) : dataModel.getValueAt(rowIndex, colIndex);
        } catch (TableDataException e) {
            // A read failure is logged and the method falls through to return null.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * 列名加上_之后是唯一的
     *
     * @param columnNameList 字段名list
     * @param columnName     字段名
     * @return 唯一的字段名
     */
    public static String getOnlyColumnName(List columnNameList, String columnName) {
        // Spaces become underscores before the uniqueness check, so "order id" is compared as
        // "order_id".
        columnName = StableUtils.replaceAllString(columnName, " ", "_");
        if (columnNameList.contains(columnName)) {
            // The first free suffix wins: with "order_id" and "order_id_2" already in the list,
            // the result is "order_id_3". If every suffix up to 1199 is taken, the loop ends and
            // the name without a suffix is returned.
            for (int i = 2; i < MAX_SUFFIX_INDEX; i++) {
                String cn = columnName + "_" + i;
                if (!columnNameList.contains(cn)) {
                    return cn;
                }
            }
        }
        return columnName;
    }

    /**
     * 返回schema
     *
     * @param con Connection对象
     * @return 数据库中的schema列表
     */
    public static String[] getDatabaseSchema(Connection con) {
        String[] tabschema = (String[]) schemaMap.get(con);
        if (tabschema == null) {
            try {
                tabschema = DataOperator.getInstance().getTableSchema(con);
                // A null result is stored as an empty array, so the next call finds it in the
                // cache and does not query again.
                if (tabschema == null) {
                    tabschema = new String[]{};
                }
                schemaMap.put(con, tabschema);
            } catch (Exception e) {
                // When loading throws, nothing is cached and null is returned, so the next call
                // tries again.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        return tabschema;
    }

    /**
     * 刷新数据库.
     *
     * @param con Connection对象
     */
    public static void refreshSchema(Connection con) {
        try {
            // Unlike getDatabaseSchema, this always queries and overwrites the cached entry; if
            // the query throws, the previous entry is kept.
            String[] tabschema = DataOperator.getInstance().getTableSchema(con);
            if (tabschema == null) {
                tabschema = new String[]{};
            }
            schemaMap.put(con, tabschema);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 根据schema获得对应的TableProcedure.
     *
     * @param con    连接
     * @param schema Table或者View对应的schema
     * @return 对应schema的TableProcedure
     */
    public static TableProcedure[] getTables(Connection con, String type, String schema, boolean isTabOnly) throws Exception {
        // tableMap is emptied on every call, whatever the requested type, so at most one
        // connection's table listing is held at a time.
        tableMap.clear(); // 保证只占一份内存,所以只能放一个connection
        Map c;

        if (ComparatorUtils.equals(type, "TABLE")) {
            c = tableMap;
        } else if (ComparatorUtils.equals(type, "VIEW")) {
            c = viewMap;
        } else if (ComparatorUtils.equals(type, "PROCEDURE")) {
            c = procedureMap;
        } else {
            // Any type other than TABLE, VIEW or PROCEDURE returns null without querying.
            return null;
        }
        if (isTabOnly && ComparatorUtils.equals(type, "TABLE")) {
            // The metadata query receives ALLTABLE, but the result is still cached in tableMap
            // under the plain schema name.
            type = "ALLTABLE";
        }
        TableProcedure[] tabPro = null;

        // Two-level lookup: the connection selects a schema map, and a schema that is missing from
        // it is loaded and stored. A null load result is stored as an empty array.
        Map m = (Map) c.get(con);
        if (m == null) {
            m = new HashMap();
            tabPro = DataOperator.getInstance().getTableProcedure(con, type, schema);
            if (tabPro == null) {
                tabPro = new TableProcedure[]{};
            }
            m.put(schema, tabPro);
            c.put(con, m);
        } else {
            tabPro = (TableProcedure[]) m.get(schema);
            if (tabPro == null) {
                tabPro = DataOperator.getInstance().getTableProcedure(con, type, schema);
                if (tabPro == null) {
                    tabPro = new TableProcedure[]{};
                }
                m.put(schema, tabPro);
                c.put(con, m);
            }
        }

        return tabPro;
    }

    /**
     * 根据schema获得对应数据库的TableProcedure.
     *
     * @param con          连接
     * @param schemaArray  Table或者View对应的schema
     * @param isTab        tab是否显示
     * @param schemaBefore 是否需要schema返回数据
     * @return 对应schema的TableProcedure
     */
    public static List getProcedures(Connection con, String[] schemaArray, boolean isTab, boolean schemaBefore) throws Exception {
        procedureMap.clear(); // 保证只占一份内存,所以只能放一个connection
        List proList = null;
        Map c = (Map) procedureMap.get(con);

        if (c == null) {
            proList = DataOperator.getInstance().getProcedures(con, schemaArray, isTab, schemaBefore);
        } else {
            proList = new ArrayList();
            if (schemaArray.length > 0) {
                for (int i = 0; i < schemaArray.length; i++) {
                    proList.add((TableProcedure[]) c.get(schemaArray[i]));
                }
            } else {
                Set set = c.entrySet();
                Iterator it = set.iterator();

                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    proList.add(entry.getValue());
                }
            }
        }

        return proList;
    }

    /**
     * Stores a prebuilt schema-to-TableProcedure[] map for the connection in procedureMap.
     */
    public static void putProcedureMap(Connection con, Map map) {
        procedureMap.put(con, map);
    }

    /**
     * 刷新表.
     *
     * @param con    Connection对象
     * @param schema schema名称
     */
    public static void refreshTables(Connection con, String type, String schema) {

        Map c;
        if (ComparatorUtils.equals(type, "TABLE")) {
            c = tableMap;
        } else if (ComparatorUtils.equals(type, "VIEW")) {
            c = viewMap;
        } else if (ComparatorUtils.equals(type, "PROCEDURE")) {
            c = procedureMap;
        } else {
            return;
        }

        // Removing the schema entry makes the next getTables call reload it; if the connection has
        // no cache, nothing happens.
        Map m = (Map) c.get(con);
        if (m == null) {
            return;
        } else {
            m.remove(schema);
        }
    }

    /**
     * 由名称得到列Id
     *
     * @param tabDataModel tableData
     * @param columnNames  column名字的数组
     * @return 列Id
     */
    public static int[] getColumnIndics(DataModel tabDataModel, String[] columnNames) {
        if (tabDataModel == null) {
            // A null model gives an empty array, not one filled with -1 for each requested name.
            return new int[0];
        }

        int[] indices = new int[columnNames.length];
        for (int j = 0; j < indices.length; j++) {
            // Every slot starts at -1, so names that are not found, and names after a failed
            // lookup, stay -1.
            indices[j] = -1;
        }

        try {
            for (int i = 0; i < columnNames.length; i++) {
                int col = tabDataModel.getColumnIndex(columnNames[i]);
                // Integer.MIN_VALUE from getColumnIndex means the column was not found and is
                // stored as -1.
                indices[i] = (col == Integer.MIN_VALUE) ? -1 : col;
            }
        } catch (Exception e) {
            // The first exception stops the loop; indices resolved before it are kept.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return indices;
    }

}
