/*
 * Builds statement objects (Select, Delete, Insert, Update) and one raw SELECT string from an
 * ObjectTableMapper, whose FieldColumnMapper entries pair object fields with table columns;
 * entries with no column name are skipped throughout. Values supplied by callers go through
 * field2Value with the session before they enter a Where, an insert or a SET list.
 * extractResultSet runs the reverse path: it reads each mapped column and writes it into a private
 * field of a new object. Field and column names are resolved through the mapper's find methods,
 * and most builders throw when a name has no mapping. All methods are static and share no state.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.CountSelect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.dao.page.PageConfiguration;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.StableUtils;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Map;

/**
 * 对象与关系数据库映射的实用接口，负责生成SQL等实体信息
 */
public class DaoMapperUtils {
    /**
     * 创建一个默认的，包括全部列值的Select语句
     *
     * @param mapper ObjectTableMapper
     * @param info   排列信息
     * @return Select
     */
    public static Select createAllSelect(ObjectTableMapper mapper, SortInfo info) {
        Select select = new Select(mapper.getTable(), null);

        FieldColumnMapper[] fieldColumnMappers = mapper.getFieldColumnMappers();
        // Only entries that carry a column name become selected columns, in the order
        // getFieldColumnMappers returns them.
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getColumnName() != null) {
                select.addColumnName(fieldColumnMappers[i].getColumnName());
            }
        }

        // Ordering is optional: a null SortInfo leaves the select exactly as built above,
        // otherwise SortInfo receives both the select and the mapper to add its ordering.
        if (info != null) {
            info.createOrderBy(select, mapper);
        }
        return select;
    }

    /**
     * 创建带有Where条件的全值Select语句
     *
     * @param mapper  ObjectTableMapper
     * @param map     Map
     * @param session DataAccessObjectSession
     * @return Select
     * @throws Exception 创建Select失败
     */
    public static Select createSelectAllByMoreInfo(ObjectTableMapper mapper, Map<String, Object> map, DataAccessObjectSession session) throws Exception {
        // Starts from the full column list with no ordering, then adds one Where column per map
        // entry.
        Select select = createAllSelect(mapper, null);
        Where where = new Where();
        // Only set inside the loop, so an empty map leaves the select with no Where at all; a map
        // with keys name and age gives two Where columns in the map's iteration order.
        boolean hasWhereClause = false;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            hasWhereClause = true;
            FieldColumnMapper fcMapper = mapper.findFCMapperByFieldName(entry.getKey());
            if (fcMapper == null) {
                // An unmapped key aborts the whole build, so no partial select is returned.
                throw new RuntimeException(entry.getKey() + " can not matched in mapping info.");
            }

            // The map value is a field value and is converted to its column form with the session
            // before use; every column is added with condition 0.
            Object value = fcMapper.field2Value(entry.getValue(), session);
            where.addColumn(fcMapper.getColumnName(), fcMapper.getType(), 0, value);
        }
        if (hasWhereClause) {
            select.setWhere(where);
        }
        return select;
    }

    /**
     * Delete for the whole table with no Where; createDeleteByInfo returns the same shape for a
     * null or empty map.
     */
    public static Delete createAllDelete(ObjectTableMapper mapper) {
        return new Delete(mapper.getTable());
    }

    /**
     * 生成带有主键的Delete语句
     *
     * @param primaryKeyValue long
     * @param mapper          ObjectTableMapper
     * @return Delete
     */
    public static Delete createDeleteByPrimaryKey(long primaryKeyValue, ObjectTableMapper mapper) {
        Delete delete = new Delete(mapper.getTable());
        Where where = new Where();

        // The long key goes into the Where as given, without field2Value, under the primary key
        // column's name and type with condition 0.
        FieldColumnMapper primaryKey = mapper.getPrimaryKey();
        where.addColumn(primaryKey.getColumnName(), primaryKey.getType(), 0, primaryKeyValue);
        delete.setWhere(where);
        return delete;
    }

    /**
     * 删除某列的特定值
     *
     * @param fieldName 列
     * @param value     值
     * @param mapper    ObjectTableMapper
     * @param session   DataAccessObjectSession
     * @return Delete
     * @throws Exception 找不到列与域的连接对象
     */
    public static Delete createDeleteByField(String fieldName, Object value, ObjectTableMapper mapper, DataAccessObjectSession session) throws Exception {
        // Resolved by field name; an unknown name throws IllegalArgumentException, otherwise the
        // work is shared with createDeleteByColumn.
        FieldColumnMapper fcMapper = mapper.findFCMapperByFieldName(fieldName);
        if (fcMapper == null) {
            throw new IllegalArgumentException("FieldName " + fieldName + " can not matched in this mapping info.");
        }
        return createDeleteByFCMapper(fcMapper, value, mapper, session);
    }

    /**
     * 创建指定了字段的删除语句
     *
     * @param columnName 字段名称
     * @param value      字段值
     * @param mapper     ObjectTableMapper
     * @param session    DataAccessObjectSession
     * @return 该字段删除语句
     * @throws Exception 构造失败
     */
    public static Delete createDeleteByColumn(String columnName, Object value, ObjectTableMapper mapper, DataAccessObjectSession session) throws Exception {
        // Same as createDeleteByField except the mapping is looked up by column name.
        FieldColumnMapper fcMapper = mapper.findFCMapperByColumnName(columnName);
        if (fcMapper == null) {
            throw new IllegalArgumentException("FieldName " + columnName + " can not matched in this mapping info.");
        }
        return createDeleteByFCMapper(fcMapper, value, mapper, session);
    }

    /**
     * Shared by the field and column variants: a single Where column whose value is converted
     * through field2Value, with condition 0.
     */
    private static Delete createDeleteByFCMapper(FieldColumnMapper fcMapper, Object value, ObjectTableMapper mapper, DataAccessObjectSession session) throws Exception {
        Delete delete = new Delete(mapper.getTable());
        Where where = new Where();
        where.addColumn(fcMapper.getColumnName(), fcMapper.getType(), 0, fcMapper.field2Value(value, session));
        delete.setWhere(where);
        return delete;
    }

    public static Delete createDeleteByInfo(ObjectTableMapper mapper, Map<String, Object> map, DataAccessObjectSession session) throws Exception {

        Delete delete = new Delete(mapper.getTable());
        // With no criteria the Delete is returned without a Where.
        if (map == null || map.isEmpty()) {
            return delete;
        }
        Where where = new Where();
        // Every entry adds one Where column with condition 0; an unmapped key throws before any
        // statement is returned.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            FieldColumnMapper fcMapper = mapper.findFCMapperByFieldName(entry.getKey());
            if (fcMapper == null) {
                throw new IllegalArgumentException("FieldName " + entry.getKey() + " can not matched in this mapping info.");
            }
            where.addColumn(fcMapper.getColumnName(), fcMapper.getType(), 0, fcMapper.field2Value(entry.getValue(), session));
        }
        delete.setWhere(where);
        return delete;
    }

    /**
     * 创建加载指定对象的语句
     *
     * @param fcMapper Field与Column的映射对
     * @param value    值
     * @param mapper   表映射对象
     * @param session  当前环境
     * @return Select语句
     * @throws Exception 创建失败
     */
    public static Select createLoadSelect(FieldColumnMapper fcMapper, Object value, ObjectTableMapper mapper,
                                          DataAccessObjectSession session) throws Exception {
        // The mapping is required; a null fcMapper throws instead of building a select.
        if (fcMapper == null) {
            throw new RuntimeException("Mapper info can not be null!");
        }
        Object fieldValue = fcMapper.field2Value(value, session);
        // Always selects every mapped column (selectColumn is false) and filters with condition 0
        // on the converted value.
        return createSelectByInfo(fcMapper.getColumnName(), fcMapper.getType(), fieldValue, 0, mapper, false);
    }

    /**
     * 依据字段生成Select对象
     *
     * @param fieldName    域的名称
     * @param value        值
     * @param condition    条件
     * @param mapper       表映射体
     * @param session      数据库与程序的会话
     * @param selectColumn Column是否需要特殊选取
     * @return Select
     * @throws Exception 转化失败
     */
    public static Select createSelectByField(String fieldName, Object value, int condition, ObjectTableMapper mapper,
                                             DataAccessObjectSession session, boolean selectColumn) throws Exception {
        // An unknown field name yields null here, which createSelectByFCMapper turns into a
        // RuntimeException.
        return createSelectByFCMapper(mapper.findFCMapperByFieldName(fieldName), value, condition, mapper, session, selectColumn);
    }

    /**
     * 依据字段生成Select对象
     *
     * @param columnName   字段的名称
     * @param value        值
     * @param condition    条件
     * @param mapper       表映射体
     * @param session      数据库与程序的会话
     * @param selectColumn Column是否需要特殊选取
     * @return Select
     * @throws Exception 转化失败
     */
    public static Select createSelectByColumn(String columnName, Object value, int condition, ObjectTableMapper mapper,
                                              DataAccessObjectSession session, boolean selectColumn) throws Exception {
        // Same as createSelectByField but the mapping is resolved by column name.
        return createSelectByFCMapper(mapper.findFCMapperByColumnName(columnName), value, condition, mapper, session, selectColumn);
    }

    private static Select createSelectByFCMapper(FieldColumnMapper fcMapper, Object value, int condition,
                                                 ObjectTableMapper mapper, DataAccessObjectSession session,
                                                 boolean selectColumn) throws Exception {
        if (fcMapper == null) {
            throw new RuntimeException("No FieldColumnMapper can find !");
        }

        // The caller's value is a field value and is converted before it reaches the Where; the
        // condition passes through unchanged.
        Object fieldValue = fcMapper.field2Value(value, session);
        return createSelectByInfo(fcMapper.getColumnName(), fcMapper.getType(), fieldValue, condition, mapper, selectColumn);
    }

    /**
     * 创建带有Where条件的Select语句
     *
     * @param columnName Where后面的字段
     * @param value      Where后面的值
     * @param condition  Where后的条件
     * @param mapper     ObjectTableMapper
     * @return Select
     */
    public static Select createSelectByInfo(String columnName, int type, Object value, int condition, ObjectTableMapper mapper,
                                            boolean selectColumn) {
        Select select;
        // With selectColumn true the filter column itself is left out of the selected list: for
        // mapped columns id, name and age filtered on name, only id and age are selected.
        if (selectColumn) {
            select = new Select(mapper.getTable(), null);
            FieldColumnMapper[] fieldColumnMappers = mapper.getFieldColumnMappers();
            for (int i = 0; i < fieldColumnMappers.length; i++) {
                if (fieldColumnMappers[i].getColumnName() != null &&
                        !ComparatorUtils.equals(fieldColumnMappers[i].getColumnName(), columnName)) {
                    select.addColumnName(fieldColumnMappers[i].getColumnName());
                }
            }
        } else {
            // Otherwise every mapped column is selected, with no ordering.
            select = createAllSelect(mapper, null);
        }
        // One Where column built from the given name, type, condition and value, which must
        // already be in column form.
        Where where = new Where();
        where.addColumn(columnName, type, condition, value);
        select.setWhere(where);

        return select;
    }

    /**
     * 创建Select语句字符串
     *
     * @param map     Map
     * @param mapper  ObjectTableMapper
     * @param dialect Dialect
     * @param session DataAccessObjectSession
     * @return sql语句String
     * @throws Exception value2field失败
     */
    public static String createSelectSQLByListFiledValue(Map<String, Object> map, ObjectTableMapper mapper, Dialect dialect, DataAccessObjectSession session) throws Exception {
        // Unlike the other builders this writes SQL text directly, quoting names through the
        // dialect and inlining values as literals via createValueSql.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // Becomes true once at least one column has been written; each later column is then
        // preceded by a comma.
        boolean hasColumn = false;
        FieldColumnMapper[] fieldColumnMappers = mapper.getFieldColumnMappers();
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getColumnName() != null) {
                if (hasColumn) {
                    sql.append(", ");
                }
                sql.append(dialect.column2SQL(fieldColumnMappers[i].getColumnName()));
                hasColumn = true;
            }
        }

        // The column list is followed by FROM and the dialect's table text; a null or empty map
        // stops here with no WHERE clause.
        sql.append("  FROM ").append(dialect.table2SQL(mapper.getTable())).append(" ");
        if (map == null || map.isEmpty()) {
            return sql.toString();
        }

        sql.append("WHERE ");
        // Entries are joined with " and "; the flag is cleared after the first entry.
        boolean isFirst = true;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (!isFirst) {
                sql.append(" and ");
            }
            isFirst = false;
            FieldColumnMapper fcMapper = mapper.findFCMapperByFieldName(entry.getKey());
            // An array value becomes an IN test, any other value an equality test.
            if (value instanceof Object[]) {
                Object[] valueArray = (Object[]) value;
                if (valueArray.length == 0) {
                    // An empty array ends the whole call with null, even when earlier entries have
                    // already been written.
                    return null;
                }
                // 超过1000个值时拆分为多个以or连接的in子句
                if (valueArray.length > 1000) {
                    sql.append("(");
                    int next;
                    // Each pass writes one IN list of at most 1000 values and advances by its
                    // size: 2500 values give lists of 1000, 1000 and 500, written as (col in (...)
                    // or col in (...) or col in (...)).
                    for (int offset = 0; offset < valueArray.length; offset += next) {
                        if (offset > 0) {
                            sql.append(" or ");
                        }
                        sql.append(dialect.column2SQL(fcMapper.getColumnName()));
                        sql.append(" in (");
                        // next is the smaller of the values remaining and 1000, so the last chunk
                        // takes whatever is left.
                        next = valueArray.length - offset;
                        if (next > 1000) {
                            next = 1000;
                        }
                        for (int i = 0; i < next; i++) {
                            if (i != 0) {
                                sql.append(",");
                            }
                            sql.append(createValueSql(fcMapper.field2Value(valueArray[offset + i], session)));
                        }
                        sql.append(")");
                    }
                    sql.append(")");
                } else {
                    // From 1 to 1000 values fit in a single IN list with no surrounding
                    // parentheses.
                    sql.append(dialect.column2SQL(fcMapper.getColumnName()));
                    sql.append(" in (");
                    int i = 0;
                    int len = valueArray.length;
                    while (i < len) {
                        if (i != 0) {
                            sql.append(",");
                        }
                        sql.append(createValueSql(fcMapper.field2Value(valueArray[i], session)));
                        i++;
                    }
                    sql.append(")");
                }
            } else {
                // A scalar value gives a plain column = literal test after conversion.
                sql.append(dialect.column2SQL(fcMapper.getColumnName()))
                      .append(" = ").append(createValueSql(fcMapper.field2Value(value, session)));
            }
            // A trailing space follows each condition before the next " and ".
            sql.append(" ");
        }

        return sql.toString();
    }

    /**
     * String values become quoted literals with each single quote doubled, so it's becomes
     * 'it''s'; all other values use toString.
     */
    private static String createValueSql(Object value) {
        if (value instanceof String) {
            return "'" + value.toString().replace("'", "''") + "'";
        }
        return value.toString();
    }

    /**
     * 依据对象或者对象components构造插入语句
     *
     * @param mapper  ObjectTableMapper
     * @param getter  FieldValueGetter
     * @param isSql   未使用
     * @param session DataAccessObjectSession
     * @return Insert
     * @throws Exception getFieldValue等出错
     */
    public static Insert createInsert(ObjectTableMapper mapper, FieldValueGetter getter, boolean isSql, DataAccessObjectSession session) throws Exception {
        // A null mapper gives null instead of an Insert.
        if (mapper == null) {
            return null;
        }
        Insert insert = new Insert(mapper.getTable());
        FieldColumnMapper[] fieldColumnMappers = mapper.getFieldColumnMappers();
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getColumnName() != null) {
                String columnName = fieldColumnMappers[i].getColumnName();
                int type = fieldColumnMappers[i].getType();
                Object fieldValue = getter.getFieldValue(fieldColumnMappers[i].getFieldName());
                // A primary key whose value is negative is omitted, so -1 leaves the key column
                // out while 5 is inserted.
                if (fieldColumnMappers[i].isPrimaryKey() && isNegative(fieldValue)) {
                    continue;
                }
                Object value = fieldColumnMappers[i].field2Value(fieldValue, session);
                // Columns whose converted value is null are omitted from the insert as well.
                if (value == null) {
                    continue;
                }
                insert.addColumn(columnName, type, value);
            }
        }
        return insert;
    }

    private static boolean isNegative(Object value) {
        // Values that do not convert to a number are never treated as negative.
        if (GeneralUtils.objectToNumberReturnNull(value) == null) {
            return false;
        }
        if (value instanceof Long) {
            return (Long) value < 0;
        }
        if (value instanceof Integer) {
            return (Integer) value < 0;
        }
        // Numeric strings are parsed as long, so "-3" counts as negative.
        if (value instanceof String) {
            return Long.valueOf((String) value) < 0;
        }
        // Other number types, such as Double, fall through to false.
        return false;
    }

    /**
     * 为指定对象构造Update语句
     *
     * @param object  对象
     * @param mapper  表映射对象
     * @param session 会话
     * @return Update
     * @throws Exception field2Value等抛出
     */
    public static Update createUpdate(Object object, ObjectTableMapper mapper, DataAccessObjectSession session) throws Exception {
        // Every mapped column except the primary key goes into the SET list, read from the
        // object's private field and converted; null values are kept, unlike in createInsert.
        Update update = new Update(mapper.getTable());
        FieldColumnMapper[] fieldColumnMappers = mapper.getFieldColumnMappers();
        FieldColumnMapper primaryMapper = null;
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getColumnName() != null) {
                // The key column is only remembered, never set, so it can be used in the Where
                // below.
                if (fieldColumnMappers[i].isPrimaryKey()) {
                    primaryMapper = fieldColumnMappers[i];
                    continue;
                }
                Object privateFieldValue = StableUtils.getPrivateFieldValue(object, fieldColumnMappers[i].getFieldName());
                Object value = fieldColumnMappers[i].field2Value(privateFieldValue, session);
                update.addColumn(fieldColumnMappers[i].getColumnName(), fieldColumnMappers[i].getType(), value);
            }
        }
        // With no primary key column the built update is discarded and null is returned.
        if (primaryMapper == null) {
            return null;
        }

        // The Where matches the key column against the object's own key field, read directly from
        // the private field.
        Where where = new Where();
        where.addColumn(primaryMapper.getColumnName(), primaryMapper.getType(), 0,
                StableUtils.getPrivateFieldValue(object, primaryMapper.getFieldName()));
        update.setWhere(where);
        return update;
    }

    /**
     * 创建更新语句
     *
     * @param object  Object
     * @param mapper  ObjectTableMapper
     * @param session DataAccessObjectSession
     * @param map     Map
     * @return Update
     * @throws Exception 异常
     */
    public static Update createUpdateByInfo(Object object, ObjectTableMapper mapper, DataAccessObjectSession session, Map<String, Object> map) throws Exception {
        // Builds the same SET list as createUpdate, but the rows are chosen by the map instead of
        // by the primary key.
        Update update = new Update(mapper.getTable());

        FieldColumnMapper[] fieldColumnMappers = mapper.getFieldColumnMappers();
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getColumnName() != null && !fieldColumnMappers[i].isPrimaryKey()) {
                Object privateFieldValue = StableUtils.getPrivateFieldValue(object, fieldColumnMappers[i].getFieldName());
                Object value = fieldColumnMappers[i].field2Value(privateFieldValue, session);
                update.addColumn(fieldColumnMappers[i].getColumnName(), fieldColumnMappers[i].getType(), value);
            }
        }

        Where where = new Where();

        // Every entry adds one Where column with condition 0; an unmapped key throws
        // IllegalArgumentException.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            FieldColumnMapper fcMapper = mapper.findFCMapperByFieldName(entry.getKey());
            if (fcMapper == null) {
                throw new IllegalArgumentException("FieldName " + entry.getKey() + " can not matched in this mapping info.");
            }
            where.addColumn(fcMapper.getColumnName(), fcMapper.getType(), 0, fcMapper.field2Value(entry.getValue(), session));
        }
        update.setWhere(where);
        return update;
    }

    /**
     * 创建一个通过Map更新记录的语句
     *
     * @param mapper  对象表的映射体
     * @param map     ？=？对
     * @param fcMapper Field与Column的映射关系
     * @param value    值
     * @param session  环境
     * @return Update
     * @throws Exception 转化失败
     */
    public static Update createUpdate(ObjectTableMapper mapper, Map<String, Object> map,
                                      FieldColumnMapper fcMapper, Object value, DataAccessObjectSession session) throws Exception {
        // Each map entry becomes one SET column after conversion; an unmapped key throws.
        Update update = new Update(mapper.getTable());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            FieldColumnMapper fieldMapper = mapper.findFCMapperByFieldName(entry.getKey());
            if (fieldMapper == null) {
                throw new IllegalArgumentException("FieldName " + entry.getKey() + " can not matched in this mapping info.");
            }
            Object fieldValue = fieldMapper.field2Value(entry.getValue(), session);
            update.addColumn(fieldMapper.getColumnName(), fieldMapper.getType(), fieldValue);
        }

        // The Where is added only for a non-null value, which is used as given without
        // field2Value; with a null value the update has no Where.
        if (value != null) {
            Where where = new Where();
            where.addColumn(fcMapper.getColumnName(), fcMapper.getType(), 0, value);
            update.setWhere(where);
        }

        return update;
    }

    /**
     * 创建对象
     *
     * @param resultSet  ResultSet
     * @param tClass       Class
     * @param mapper     ObjectTableMapper
     * @param session    DataAccessObjectSession
     * @return Table的所生成对象
     * @throws Exception 异常
     */
    public static <T> T extractResultSet(ResultSet resultSet, Class<T> tClass, ObjectTableMapper mapper, DataAccessObjectSession session) throws Exception {
        // Class.newInstance needs an accessible no-argument constructor, and its failures
        // propagate to the caller.
        Object result = tClass.newInstance();

        FieldColumnMapper[] fieldColumnMappers = mapper.getFieldColumnMappers();
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            FieldColumnMapper fieldColumnMapper = fieldColumnMappers[i];
            if (fieldColumnMapper.getColumnName() != null) {
                Object value = null;
                // The column is read according to its mapped JDBC type; getInt and getBoolean
                // report SQL NULL as 0 and false, while the other getters return null.
                if (fieldColumnMapper.getType() == Types.VARCHAR) {
                    value = resultSet.getString(fieldColumnMapper.getColumnName());
                } else if (fieldColumnMapper.getType() == Types.BOOLEAN) {
                    value = resultSet.getBoolean(fieldColumnMapper.getColumnName());
                } else if (fieldColumnMapper.getType() == Types.INTEGER || fieldColumnMapper.getType() == Types.TINYINT) {
                    value = resultSet.getInt(fieldColumnMapper.getColumnName());
                } else if (fieldColumnMapper.getType() == Types.TIMESTAMP) {
                    value = resultSet.getTimestamp(fieldColumnMapper.getColumnName());
                } else {
                    value = resultSet.getObject(fieldColumnMapper.getColumnName());
                }

                // Converted back to field form using a session started from this session's
                // manager.
                value = fieldColumnMapper.value2Field(value, session.getManager().startSession());
                // A null result leaves the field at the new instance's default value.
                if (value != null) {
                    // The session converts the value once more using the column's JDBC type before
                    // it is written to the private field by name.
                    Object fieldValue = session.convertDBValueToFieldValue(value, fieldColumnMappers[i].getType());
                    StableUtils.setPrivateFieldValue(result, fieldColumnMappers[i].getFieldName(), fieldValue);
                }
            }
        }
        return (T) result;
    }

    /**
     * 构造Select语句
     *
     * @param mapper            ObjectTableMapper
     * @param info              SortInfo
     * @param pageConfiguration PageConfiguration
     * @return Select
     */
    public static Select createPageSelect(ObjectTableMapper mapper, SortInfo info, PageConfiguration pageConfiguration) {
        // An all-column select with optional ordering, with the page configuration then set on it.
        return createAllSelect(mapper, info).setPageConfiguration(pageConfiguration);
    }

    /**
     * 创建全部项总项数select
     *
     * @param mapper ObjectTableMapper
     * @return Select
     */
    public static Select createCountAllSelect(ObjectTableMapper mapper) {
        // A CountSelect given the same mapped column list as createAllSelect, without ordering or
        // Where.
        Select select = new CountSelect(mapper.getTable(), null);
        FieldColumnMapper[] fieldColumnMappers = mapper.getFieldColumnMappers();
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getColumnName() != null) {
                select.addColumnName(fieldColumnMappers[i].getColumnName());
            }
        }
        return select;
    }
}
