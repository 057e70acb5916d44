/*
 * Base for a table definition whose columns are listed by initColumns during construction.
 * createTable probes for an existing table by running a no-row SELECT: by default it also names
 * every column, so a table whose structure differs counts as missing. If a table with the same
 * name exists, it is dropped before CREATE TABLE is issued with the columns and unique keys.
 * Sequence triggers for self-increasing columns are then set up. An SQLException during a probe is
 * read as "does not exist".
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.AddColumn;
import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.UniqueKey;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.fun.impl.AbstractProvider;
import com.fr.stable.fun.mark.API;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 抽象的TableObject.
 */
@API(level = 1)
public abstract class AbstractTableObject extends AbstractProvider implements TableObject {

    //columnsList
    protected List columnsList = new ArrayList();

    //table是否是新创建的
    protected boolean newTable = false;

    /**
     * Created only when the first unique key is added, so null means there are no keys.
     */
    protected List uniqueKeyList = null;

    /**
     * jdbc 在检查 table是否存在
     */
    public static final int CHECK_TABLE_EXSIT_ON_TABLENAME = 0;

    /**
     * Level 1 checks the table and all its columns; CHECK_TABLE_EXSIT_ON_TABLENAME checks only the
     * table name.
     */
    public static final int CHECK_TABLE_EXSIT_ON_TABLECOLUMNNAME = 1;

    //筛选的级别
    protected int checkTableExistLevel = CHECK_TABLE_EXSIT_ON_TABLECOLUMNNAME;

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String mark4Provider() {
        // The table name serves as this provider's mark.
        return getTable().getName();
    }

    //给columnList添加列.
    protected abstract void initColumns();

    /**
     * initColumns runs inside this constructor, before subclass field initializers and constructor
     * bodies, so it cannot rely on state they set.
     */
    public AbstractTableObject() {
        initColumns();
    }

    public String foreignReference() {
        return null;
    }

    /**
     * The index must lie within columnsList; every element is expected to be a Column.
     */
    protected Column getColumn(int index) {
        return (Column) columnsList.get(index);
    }

    protected void addColumn(Column col) {
        // A null column is ignored.
        if (col != null) {
            columnsList.add(col);
        }
    }

    protected void addColumn(String columnName, int sqlType, ColumnSize columnSize) {
        // Defaults to a nullable, non-primary, non-self-increasing column.
        addColumn(columnName, sqlType, columnSize, true);
    }

    /**
     * 添加列
     * @param columnName 名
     * @param sqlType sql 类型
     * @param columnSize 大小
     * @param isNull 是否为空
     *                */
    protected void addColumn(String columnName, int sqlType, ColumnSize columnSize, boolean isNull) {
        addColumn(columnName, sqlType, columnSize, isNull, false);
    }

    /**
     * 添加列
     * @param columnName 名
     * @param sqlType sql 类型
     * @param columnSize 大小
     * @param isNull 是否是 空
     * @param isPrimary 是否是主键
     */
    protected void addColumn(String columnName, int sqlType, ColumnSize columnSize, boolean isNull, boolean isPrimary) {
        addColumn(columnName, sqlType, columnSize, isNull, isPrimary, false);
    }

    /**
     * 添加列
     * @param columnName 列名
     * @param sqlType sql 类型
     * @param columnSize 列的大小
     * @param isNull 是否为空
     * @param isPrimary 是否是主键
     * @param isSelfIncrease 是否自增
     */
    protected void addColumn(String columnName, int sqlType, ColumnSize columnSize, boolean isNull, boolean isPrimary, boolean isSelfIncrease) {
        Column column = new Column(columnName, sqlType, columnSize, null, isNull, isPrimary, isSelfIncrease);
        columnsList.add(column);
    }


    /**
     * 兼容以前版本，检查是否数据库中是否存在新的列
     * @param conn 数据库连接
     * @param dialect 方言
     */
    @Override
    public void addNewColumnCompatibleOld(Connection conn, Dialect dialect) {
        //默认不做处理,由子类实现兼容
    }

    @Override
    public boolean checkExist(Connection conn) {
        // Checks the whole structure unless the level is set to the name-only check.
        return checkTable(conn, checkTableExistLevel == CHECK_TABLE_EXSIT_ON_TABLENAME);
    }

    /**
     * 是否存在
     * 存在，指的是表，结构等都存在
     *
     * @param conn 连接
     * @param justTableExist  是否有表
     * @return boolean 是否存在
     */
    public boolean checkTable(Connection conn, boolean justTableExist) {
    	// The SELECT is replaced by a no-result query, so only whether the statement runs matters,
    	// not the rows it returns.
    	Select select = new Select(getTable(), DialectFactory.generateDialect(conn)) {
    		@Override
    		public String toStatementSQLString(Dialect dialect){
    			return noResultSQL();
    		}
    	};
    	
    	// Naming each column makes the query fail when any column is missing.
    	if (!justTableExist) {
    		// 如果不是只检查同名表
    		int column = columnsList.size();
    		for (int j = 0; j < column; j++) {// 循环检测各个列
    			select.addColumnName(getColumn(j).getName());// 添加列名
    		}
    	}
    	
    	try (PreparedStatement sqlStmt = select.createPreparedStatement(conn)) {
    		sqlStmt.executeQuery();
    		// Success means the query ran, even though it returns no rows.
    		return true;// 如果顺利返回结构集,说明此结构已经存在
    	} catch(SQLException e) {// 捕获异常信息,说明结构不存在
    		FineLoggerFactory.getLogger().error(e.getMessage(), e);
    		return false;
    	}
    }

    /**
     * 是否有相同名字的表
     * @param conn 连接
     * @return 如果有则返回true
     */
    public boolean checkSameNameTableExist(Connection conn) {
        return checkTable(conn, true);
    }

    /**
     * 设置唯一键值
     * @param uniqueKey 唯一键
     */
    public void addUniqueKey(UniqueKey uniqueKey) {
        if (uniqueKey == null) {
            return;
        }

        if (uniqueKeyList == null) {
            uniqueKeyList = new ArrayList();
        }

        uniqueKeyList.add(uniqueKey);
    }

    @Override
    public void createTable(Connection conn) {
        // A table whose full structure already exists is left as it is.
        if (checkExist(conn)) {
            return;
        }
        // This point is reached only when the full check failed, so a same-named table here has a
        // different structure and is dropped. A failed drop is only logged, and creation is still
        // attempted.
        if (checkSameNameTableExist(conn)) {
            try {
				dropTable(conn);
			} catch (Exception e) {
              // 如果无法删除此表,则只记录日志
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
        }
        PreparedStatement ps = null;
        Dialect dialect = DialectFactory.generateDialect(conn);
        CreateTable createTable = new CreateTable(getTable(), dialect);
        int size = columnsList.size();
        // 添加列
        for (int i = 0; i < size; i++) {
            Column column = getColumn(i);
            createTable.addColumn(column);
        }
        if(uniqueKeyList != null){
        	for(UniqueKey uniqueKey : (List<UniqueKey>)uniqueKeyList){
        		createTable.addUniqueKey(uniqueKey);
        	}
        }
        try {
            ps = createTable.createPreparedStatement(conn);
            ps.execute();
            // The connection is committed explicitly after the CREATE.
            conn.commit();
            FineLoggerFactory.getLogger().info("Table " + getTable().getName() + " has been created successfully!");
            // newTable becomes true only when creation succeeded.
            this.newTable = true;/* 表格更新 */
            ps.close();
        } catch (Exception e) {
            // 捕获异常信息
        	FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // After a failure, only the statement is closed; the method goes on to the trigger
            // step anyway.
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException exc) {
                // 捕获异常信息
            	FineLoggerFactory.getLogger().error(exc.getMessage(), exc);
            }
        }
        // Triggers are set up for self-increasing columns whether or not the CREATE succeeded.
        String table = getTable().toStatementSQLString(dialect);
        size = columnsList.size();
        for (int i = 0; i < size; i++) {
            Column column = getColumn(i);
            if (column.isSelfIncrease()) {
                dialect.createTriggerForSequenceParameter(conn, table, dialect.column2SQL(column.getName()));
            }
        }
    }

    @Override
    public void dropTable(Connection conn) throws Exception {
        PreparedStatement ps = null;
        try {
            // The table name is quoted through the dialect's column2SQL.
            ps = conn.prepareStatement("DROP TABLE " + DialectFactory.generateDialect(conn).column2SQL(getTable().getName()));
            ps.execute();
            FineLoggerFactory.getLogger().info("Table " + getTable().getName() + " has been deleted successfully");
            ps.close();
            conn.commit();
        } catch (SQLException e) {
            // 捕获异常信息
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException exc) {
                FineLoggerFactory.getLogger().error(exc.getMessage(), exc);
            }
            // An SQLException is rethrown after the statement is closed, so callers such as
            // createTable decide how to handle it.
            throw e;
        }
    }

    /**
     * 添加列
     * @param column 列
     * @param conn 连接
     * @param table 表
     * @param dialect 方言
     */
    protected void addColumnsToTable(Column column, Connection conn, Table table, Dialect dialect) {
    	// Adds one column with ALTER-style SQL from AddColumn and commits. Any failure is rolled
    	// back and not reported, so callers cannot tell whether the column was added.
    	PreparedStatement ps = null;
    	try {
    		AddColumn addColumn = new AddColumn(table, column, dialect);
    		ps = addColumn.createPreparedStatement(conn);
    		ps.execute();
    		conn.commit();
    	} catch (Exception e) {
    		// 异常在此不记录,只回滚
    		try {
    			if (conn != null) {
    				conn.rollback();
    			}
    		} catch (SQLException exc) {
    		}
    	} finally {
    		try {
    			if (ps != null) {
    				ps.close();
    			}
    		} catch (SQLException exc) {
    		}
    	}
    }
    
    /**
     * 查找列
     * @param columnName 列名
     * @param conn 连接
     * @param table 表
     * @return 是否存在该列
     */
    protected boolean findColumnInTable(String columnName, Connection conn, com.fr.data.core.db.dml.Table table) {
		// Runs a no-row query and matches the column name against the result metadata, ignoring
		// case. columnName must not be null.
		Select select = new Select(table, DialectFactory.generateDialect(conn)) {
    		@Override
    		public String toStatementSQLString(Dialect dialect){
    			return noResultSQL();
    		}
    	};
    	
    	try ( PreparedStatement sqlStmt = select.createPreparedStatement(conn);
                ResultSet resultSet = sqlStmt.executeQuery()) {
            ResultSetMetaData metaData = resultSet.getMetaData();
    		int columnCount = metaData.getColumnCount();
    		for (int i = 1; i <= columnCount; i++) {
    			if (columnName.equalsIgnoreCase(metaData.getColumnName(i))) {
    				return true;
    			}
    		}
    		return false;
    	} catch(SQLException e) {//捕获异常信息,视为不存在该列
    		return false;
    	}
    }

}
