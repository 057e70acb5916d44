/*
 * Builds and serves the table mappings for a JDBC data-access layer. The constructor stores each
 * ObjectTableMapper in one ListMap under its class name. initTableObject then adds a generated
 * join-table mapper under a ClassArrayKey for every field that reports indirect related classes,
 * and wraps every mapper that asks for a table check in an ObjectMappingTable. checkTables and
 * dropTables run those table objects against fresh connections, and sessions from startSession use
 * the same operator to look up mappers. The Oracle check runs once and is cached under a lock.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.base.key.check.isoracle.DialectCheckIsOracleKey;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ListMap;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * the database access operator in jdbc
 */
public class JDBCDataAccessObjectOperator implements DataAccessObjectOperator {
    /** 数据库的连接 */
    private Connection databaseConnection;

    /**
     * Holds two kinds of key: String class names for the mappers given to the constructor, and
     * ClassArrayKey instances for generated join tables, so lookups must use the matching key
     * type.
     */
    private ListMap mapping;

    /**
     * Built once by initTableObject, in the order the mappers sit in mapping; dropTables walks
     * this array backwards.
     */
    private ObjectMappingTable[] tableObjs; // 所有的表对象
    
    /**
     * Any negative value means not yet determined; once isOracleDatabaseConnection sets 0 or 1,
     * the value is reused and never recomputed.
     */
    private int isOracleState = -5; // 1：是oracle; 0：不是oracle; -5: 未初始化
    
    private boolean isTransferState;

    /**
     * Orders the class names that make up a join-table name, delegating each comparison to
     * ComparatorUtils.compare.
     */
    static private Comparator STR_COMPARATOR = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			return ComparatorUtils.compare(o1, o2);
		}
	};


    /**
     *  @param databaseConnection 数据连接
     * @param mappers object table mapper
     */
    public JDBCDataAccessObjectOperator(Connection databaseConnection,
                                        ObjectTableMapper[] mappers) {
        super();
        this.databaseConnection = databaseConnection;
        this.mapping = new ListMap();
        for (int i = 0; i < mappers.length; i++) {
            // Keyed by the fully qualified class name from getName(), which is the same key
            // getObjectMapper(Class) and assertIsInMapping(Class) look up.
            this.mapping.put(mappers[i].getObjectClass().getName(), mappers[i]);
            
        }
        // Must run after the loop above, because join-table generation looks up related classes in
        // mapping.
        this.initTableObject();
    }

    
	@SuppressWarnings("unchecked")
    private void initTableObject() {
        // The null check makes the setup run only once, even if called again.
        if(this.tableObjs == null) {
        	List list = new ArrayList(this.mapping.size());

            Map maps = new HashMap();
            
            int mapSize = this.mapping.size();
            
            // 生成关联表
            for(int j = 0; j < mapSize; j++) {
            	ObjectTableMapper om = (ObjectTableMapper)this.mapping.getByIndex(j);
            	
            	FieldColumnMapper[] fcs = om.getFieldColumnMappers();
            	if(fcs == null) {
            		continue;
            	}
            	
            	for(int i = 0; i < fcs.length; i++) {
                	Class[] cs = fcs[i].getIndirectRelatedClass();
                	
                	// Only fields that name indirect related classes, such as many-to-many
                	// mappers, need a generated join table; all other fields are skipped.
                	if(cs == null || cs.length <= 0) {
                		continue;
                	}
                	
                	// 如果两个表中都有定义中间表, 则以maps中的为准, 这样信息可以保持一致完整
	                ClassArrayKey arrayKey = ClassArrayKey.getInstance(om.getObjectClass(), cs);
	                // A join table for the same key that was already generated is kept, and this
	                // field adds nothing new.
	                if(maps.containsKey(arrayKey)) {
	                	continue;
	                }
	                
	                boolean isPass = true;
	                
            		// 主键列, 当前类的外键列, 以及每个关联类的外键列
	                FieldColumnMapper[] relatedFCS = new FieldColumnMapper[cs.length + 2];
	            	
	            	FieldColumnMapper fcm = om.getPrimaryKey();
	                if(fcm == null) {
	                    isPass = false;
	                	
	                } else {
	                	// The join table gets its own BIGINT primary key column named "id",
	                	// independent of the key types of the classes it links.
	                	relatedFCS[0] = new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10));           
	                	
	                	// The foreign key column is named after the owning class plus "id", and
	                	// its type and column size come from the owner's primary key mapper.
	                	relatedFCS[1] = new MToOForeignFCMapper(
	                			DAOUtils.getClassNameWithOutPath(om.getObjectClass()),
	                			fcm.getType(), 
	                			DAOUtils.getClassNameWithOutPath(om.getObjectClass()) + "id",
	                			fcm.getColumnSize().cloneNew(),
	                			false,
	                			om.getObjectClass(),
	                			true
	                			);
	                	
	                	
	                	List paramList = new ArrayList(4);
	                	paramList.add(DAOUtils.getClassNameWithOutPath(om.getObjectClass()));
	                	
	                	for(int k = 0; k < cs.length; k++) {
	                    	// Every related class must be mapped and have a primary key; otherwise
	                    	// isPass turns false, the loop stops, and no join-table mapper is
	                    	// registered for this key.
	                    	ObjectTableMapper rom = (ObjectTableMapper)this.mapping.get(cs[k].getName());
	                    	if(rom == null) {
	                        	isPass = false;
	                        	break;
	                        } else {
				            	fcm = rom.getPrimaryKey();
				                if(fcm == null) {
				                	isPass = false;
				                	break;
				                }
	                        }
	                    	
	                    	relatedFCS[k + 2] = new MToOForeignFCMapper(
                    			DAOUtils.getClassNameWithOutPath(cs[k]),
	                			fcm.getType(), 
	                			DAOUtils.getClassNameWithOutPath(cs[k]) + "id",
	                			fcm.getColumnSize().cloneNew(),
	                			false,
	                			cs[k],
	                			true
	                			);
	                    	
	                    	paramList.add(DAOUtils.getClassNameWithOutPath(cs[k]));
	            		}
		                
		                // Sorting makes the table name depend only on the set of names, so the
		                // same classes give the same name whichever one declares the relation.
		                Collections.sort(paramList, STR_COMPARATOR);
		                
		                // With names Role and User after sorting, the result is the owner's prefix
		                // followed by "Role_User".
		                StringBuffer tableName = new StringBuffer(om.getPrefixName());
		                int paramListSize = paramList.size();
		                for(int k = 0; k < paramListSize; k++) {
		                	if(k == 0) {
		                		tableName.append(paramList.get(k));
		                	} else {
		                		tableName.append("_").append(paramList.get(k));
		                	}
		                }

		                if(isPass) {
		                	// Every column except the join table's own id is a foreign key; for
		                	// User and Role this yields {"Userid", "Roleid"}, passed as a single
		                	// group.
		                	String[] fkColumns = new String[relatedFCS.length - 1];
			                for(int k = 0; k < fkColumns.length; k++) {
			                	fkColumns[k] = relatedFCS[k+1].getColumnName();
			                }
			                
			                String[][] slaveFKColumnNames = new String[][] {fkColumns};
			                
		                	maps.put(arrayKey, new ObjectTableMapper(new Table(tableName.toString()), relatedFCS, slaveFKColumnNames));
		                }
	                }
	                
	                // A failed join table is only logged with the owner and every related class;
	                // construction goes on without it.
	                if(!isPass) {
	                	StringBuffer buf = new StringBuffer("The related Table with Class ").append(om.getObjectClass());
	                    for(int k = 0; k < cs.length; k++) {
	                    	buf.append(", ").append(cs[k]);
	                    }
	                    buf.append(" create failed!");
	                    
	                    FineLoggerFactory.getLogger().error(buf.toString());
	                }
                }
            }
            
            for(Iterator itl = maps.entrySet().iterator(); itl.hasNext(); ) {
            	java.util.Map.Entry entry = (java.util.Map.Entry)itl.next();
            	// Generated join mappers enter mapping under their ClassArrayKey only after the
            	// scan, so the scan never visits them.
            	this.mapping.put(entry.getKey(), entry.getValue());
            	
            }
            
            // Recounted so the loop below also creates table objects for the join mappers just
            // added.
            mapSize = this.mapping.size();
            
        	// 生成所有的表名
        	for(int i = 0; i < mapSize; i++) {
        		ObjectTableMapper mapper = (ObjectTableMapper)(this.mapping.getByIndex(i));
        		// Mappers that return false from shouleCheckTable get no ObjectMappingTable, so
        		// checkTables and dropTables never touch their tables.
        		if(mapper.shouleCheckTable()) {
        			list.add(ObjectMappingTable.createObjectMappingTable(mapper, this.mapping));
        		}
        	}
        	
        	this.tableObjs = (ObjectMappingTable[]) 
        		list.toArray(new ObjectMappingTable[list.size()]);
        }
	}
    
    /**
     *  检查是否存在table，如果不存在则，创建之
     * 
     * @throws java.lang.Exception 创建DAO抛的异常
     */
    @Override
    public void checkTables() throws Exception {
        java.sql.Connection connection = null;
        try {
            connection = this.databaseConnection.createConnection();
        	// Auto-commit is turned off before the dialect's initTables receives all table
        	// objects; the connection is closed in the finally block whether or not that succeeds.
        	connection.setAutoCommit(false);
        	
        	DialectFactory.generateDialect(connection).initTables(this, connection, tableObjs);
        } finally {
        	DBUtils.closeConnection(connection);
        	
        }
    }
    
    /**
     *  删除所有的表
     * 
     * @throws java.lang.Exception 创建DAO抛的异常
     */
    @Override
    public void dropTables() throws Exception {
        java.sql.Connection conn = null;
    	
    	try {
            conn = this.databaseConnection.createConnection();
        	conn.setAutoCommit(false);
        	
        	//删除时,应该逆向删除...
        	for(int i = this.tableObjs.length - 1; i >= 0; i--) {
        		this.tableObjs[i].dropTable(conn);
        	}
        	
        	// One commit covers every drop, so a failure part way rolls back the drops already
        	// made on this connection.
        	conn.commit();
        	
    	} catch(Exception e) {
    		if(conn != null) {
        		try {
					// A failing rollback is only logged, and the original exception is still
					// rethrown below.
					conn.rollback();
				} catch (SQLException e1) {
					FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
				}
        	}
        	
        	throw e;
        	
        } finally {
        	DBUtils.closeConnection(conn);
        	
        }
    }
    
    /**
     *  开启session
     * 
     * @return session
     */
    @Override
    public DataAccessObjectSession startSession() {
        // Each session keeps a reference to this operator and gets its mappers and connections
        // through it.
        return new JDBCDAOSession(this);
    }
    
    
    /**
     * 开启session
     * @param databaseAction 数据库操作
     * @return 返回数据库操作session
     */
    @Override
    public DataAccessObjectSession startSession(DatabaseAction databaseAction) {
        return new JDBCDAOSession(this, databaseAction);
    }

    /**
     *  进行数据库连接
     * 
     * @return Connection数据库连接
     * @throws java.lang.Exception 连接异常
     */
    protected java.sql.Connection createConnection() throws Exception {
        return this.databaseConnection.createConnection();
    }

    /**
     *  根据Class得到表映射对象
     * 
     * @param c Class类型
     * @return ObjectTableMapper表映射对象
     */
    public ObjectTableMapper getObjectMapper(Class c) {
        // A null class gives null instead of an exception.
        return c == null ? null : (ObjectTableMapper) this.mapping.get(c.getName());
    }
    
    /**
     * 如果关联几个类，则使用这个方法得到映射表关系
     */
    public ObjectTableMapper getObjectMapper(ClassArrayKey key) {
        return (ObjectTableMapper) this.mapping.get(key);
    }

    /**
     *  Clss在映射表
     * 
     * @param c Class类型
     * @throws DAOException 数据库访问异常
     */
    protected void assertIsInMapping(Class c) throws DAOException {
        // A null class is treated as not mapped and raises a DAOException.
        if (c != null && this.mapping.containsKey(c.getName())) {
            return ;
        } else {
            throw new DAOException(c + " doesn't exists in mapping");
        }
    }

    /**
     * 判断key在mapping中
     */
    protected void assertIsInMapping(ClassArrayKey key) throws DAOException {
    	if (this.mapping.containsKey(key)) {
    		return;
    	} else {
    		throw new DAOException(key + " doesn't exists in mapping");
    	}
    }
    
    /**
     * 看数据库连接连接上的是否是oracle数据库
     */
    protected synchronized boolean isOracleDatabaseConnection() {
    	// Runs only while the state is still unset; synchronized, so concurrent callers do the
    	// detection once.
    	if(this.isOracleState < 0) {
    		String driverName = this.databaseConnection.getDriver();
    		// A driver class name ending in OracleDriver gives a first answer, which the dialect
    		// check below overrides when it succeeds.
    		if(driverName != null && driverName.endsWith("OracleDriver")) {
    			this.isOracleState = 1;
    			
    		} else {
    			this.isOracleState = 0;
    		}
    		
    		java.sql.Connection conn = null;
        	
        	try {
                conn = this.databaseConnection.createConnection();
                
                // Asks the dialect for the current connection whether the database is Oracle.
                if(DialectFactory.generateDialect(conn).execute(DialectCheckIsOracleKey.KEY)
                		.booleanValue()) {
                	this.isOracleState = 1;
                	
                } else {
        			this.isOracleState = 0;
        		}
        		
        	} catch(Exception e) {
        		// If connecting or the dialect check fails, the answer from the driver name stays
        		// and is cached, because the state is already 0 or 1.
        		FineLoggerFactory.getLogger().error(e.getMessage(), e);
        		
        	} finally {
            	DBUtils.closeConnection(conn);
            }
    	}
    	
    	return this.isOracleState == 1;
    }

	public boolean isTransferState() {
		return isTransferState;
	}

	public void setTransferState(boolean isTransferState) {
		this.isTransferState = isTransferState;
	}
}
