/*
 * Turns an ObjectTableMapper into a table definition that can create its table, foreign keys and
 * seed data over a JDBC connection. The factory builds the columns from the mapper's field
 * mappers. It then adds a foreign key for each foreign-key mapper whose related class has a mapper
 * in the supplied map, followed by the mapper's unique keys and its data init job.
 * createForeignKey, updateForeignKey and initData each test or pass on the inherited newTable
 * flag.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectMappingTable extends AbstractTableObject {
    private ObjectTableMapper mapper;
    protected List<ForeignKey> foreignKeyList = new ArrayList<ForeignKey>();
    protected List<DataInitJob> initJobList = null;

    /**
     * Private, so tables come from createObjectMappingTable; adds one column per field mapper, in
     * array order, and copies the mapper's existence-check level.
     */
    private ObjectMappingTable(ObjectTableMapper mapper){
        this.mapper = mapper;
        FieldColumnMapper[] fcmappers = mapper.getFieldColumnMappers();
        if(fcmappers != null){
            for(FieldColumnMapper fcmapper: fcmappers){
                this.addColumn(fcmapper.createTableColumn());
            }
        }
        this.checkTableExistLevel = mapper.checkTableExistLevel;
    }

    @Override
    public Table getTable(){
        return this.mapper.getTable();
    }


    /**
     * clazzMapMap must map fully qualified class names to ObjectTableMapper; foreign keys whose
     * related class has no entry are skipped, so no constraint is made for them.
     */
    public static ObjectMappingTable createObjectMappingTable(ObjectTableMapper mapper, Map clazzMapMap) {
        ObjectMappingTable objectMappingTable = new ObjectMappingTable(mapper);

        FieldColumnMapper[] fcmappers = mapper.getFieldColumnMappers();
        if (fcmappers != null) {
            Set<String> usedForeignKeyNames = new HashSet<String>();
            for (FieldColumnMapper fcmapper : fcmappers) {
                if (fcmapper.isForeignKey()) {
                    ForeignKeyInfo foreignKeyInfo = fcmapper.getForeignKeyInfo();
                    Class relatedClass = foreignKeyInfo.getRelatedClass();
                    if(relatedClass != null){
                        ObjectTableMapper relatedWithMapper = (ObjectTableMapper) clazzMapMap.get(relatedClass.getName());
                        //保障外键约束，要求外表不为空
                        if (relatedWithMapper != null) {
                            //要建立一个外键引用对象
                            String srcColumn = foreignKeyInfo.getColumnName();
                            String relatedColumn;
                            // A key that references the primary key takes the column of the
                            // related mapper's first primary-key mapper; otherwise it takes the
                            // column named in the foreign key info.
                            if (foreignKeyInfo.isReferencesPrimaryKey()) {
                                relatedColumn = relatedWithMapper.getPrimaryKey().getColumnName();
                            } else {
                                relatedColumn = foreignKeyInfo.getRelatedColumnName();
                            }

                            String foreignKeyName = foreignKeyInfo.getForeignKeyName();
                            if (foreignKeyName == null) {
                                // The default name takes only the first character of the source
                                // column: table FR_T_USER with column roleId gives FK_FR_T_USER_r.
                                // A later column sharing that first letter gets the whole
                                // column name instead.
                                foreignKeyName = "FK_" + mapper.getTable().getName() + "_" + srcColumn.substring(0, 1);
                                if (usedForeignKeyNames.contains(foreignKeyName)) {
                                    foreignKeyName = "FK_" + mapper.getTable().getName() + "_" + srcColumn;
                                }
                            }
                            // Explicit names are recorded too, so a later default name that
                            // matches one falls back to the full column name.
                            usedForeignKeyNames.add(foreignKeyName);
                            ForeignKey fk = new ForeignKey(foreignKeyName, new String[]{srcColumn}, relatedWithMapper.getTable().getName(), new String[]{relatedColumn}, foreignKeyInfo.isReferencesPrimaryKey(), foreignKeyInfo.isDelCascade());
                            objectMappingTable.addForeignKey(fk);
                        }
                    }
                }
            }
            // Unique keys and the init job are only added when the mapper has field mappers at
            // all.
            UniqueKey[] keys = mapper.getUniqueKeys();
            if (keys != null) {
                for (UniqueKey key : keys) {
                    objectMappingTable.addUniqueKey(key);
                }
            }

            objectMappingTable.addDataInitJob(mapper.getDataInitJob());
        }

        return objectMappingTable;
    }


    /**
     * Left empty because the columns are added from the field mappers in the constructor.
     */
    protected void initColumns(){
    }

    public void createTable(Connection conn) {
        super.createTable(conn);
    }


    /**
     * Null keys are ignored.
     */
    public void addForeignKey(ForeignKey key) {
        if(key != null)
            foreignKeyList.add(key);
    }

    public void removeAllForeignKey() {
        foreignKeyList.clear();
    }

    /**
     * The job list is created on the first non-null job, so initData sees null until then.
     */
    public void addDataInitJob(DataInitJob job) {
        if(job == null)
            return;
        if(initJobList == null)
            initJobList = new ArrayList<DataInitJob>();
        initJobList.add(job);
    }


    /**
     * Only runs when newTable is set. Each key gets its own statement execution; a failing one is
     * logged with the SQL last built and the loop goes on, so one bad key does not stop the
     * others.
     */
    public void createForeignKey(Connection conn) {
        if (!newTable) {
            return;
        }
        String sql = null;
        Dialect dialect = DialectFactory.generateDialect(conn);
        try (Statement stmt = conn.createStatement()) {
            for (ForeignKey fk : foreignKeyList) {
                try {
                    sql = fk.createAddForeignKeySql(getTable(), dialect);
                    FineLoggerFactory.getLogger().info("Create ForeignKey SQL :" + sql);
                    stmt.executeUpdate(sql);
                } catch (SQLException e) {
                    FineLoggerFactory.getLogger().error("Create ForeignKey Error: " + e.getMessage() + "\n + SQL: " + sql, e);
                }
            }
        } catch (SQLException e) {
            FineLoggerFactory.getLogger().error("Create Dialect/Statement Error : " + e.getMessage(), e);
        }
    }

    public void updateForeignKey(Connection conn) {
        Dialect dialect = DialectFactory.generateDialect(conn);
        // The dialect receives the whole key list and the newTable flag and decides what to
        // change.
        dialect.updateForeignKey(conn, foreignKeyList, getTable(), newTable);
    }

    /**
     * Runs jobs in the order they were added, passing newTable; a job that throws is logged with
     * its own error message and the rest still run.
     */
    public void initData(DataAccessObjectSession session) {
        if (initJobList != null) {
            for (DataInitJob initJob : initJobList) {
                try {
                    initJob.initData(session, newTable);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(initJob.errorMessage() + " : " + e.getMessage(), e);
                }
            }
        }
    }

}
