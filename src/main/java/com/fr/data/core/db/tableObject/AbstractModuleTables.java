/*
 * Groups the table objects of one module: a subclass fills tableObjectList in initTableObjectList,
 * generatorModuleTables sets the dialect's auto-commit behaviour for table creation and then
 * creates each table in list order, and removeModuleTables drops each table. A failed drop is
 * logged and the remaining tables are still dropped.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.base.key.createtableautocommit.DialectSetAutoCommitDuringCreateTableKey;
import com.fr.data.core.db.dialect.base.key.createtableautocommit.DialectSetAutoCommitDuringCreateTableParameter;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * 多个继承了TableObject的新的抽象TableObject.
 */
public abstract class AbstractModuleTables implements ModuleTables {

    //list for tableObject
    protected List<TableObject> tableObjectList  = new ArrayList<TableObject>();

    //删除表的时候根据这个list来删除表.
    protected List droptableList = new ArrayList();

    public AbstractModuleTables(){

    }

    //直接用tableObject初始化出一个List
    protected  abstract void initTableObjectList();

    /**
     * 根据TableObjectList中的TableObject创建表
     * @param conn 数据库链接
     */
    @Override
    public void generatorModuleTables(Connection conn) {
        // Runs before the list is built, so every createTable call below uses the adjusted
        // connection.
        DialectFactory.generateDialect(conn).execute(DialectSetAutoCommitDuringCreateTableKey.KEY, new DialectSetAutoCommitDuringCreateTableParameter(conn));
        // Called again on each generation, so the subclass decides whether repeated calls add
        // duplicate entries.
        initTableObjectList();
        int size = tableObjectList.size();
        for (int i = 0; i < size; i++) {
            tableObjectList.get(i).createTable(conn);
        }
    }

    /**
     * 删除表
     */
    @Override
    public void removeModuleTables(Connection conn) {
        // With no explicit drop list, the creation list is built and reused, and the two fields
        // then refer to the same list.
        if(droptableList.size()<1){
            initTableObjectList();
            droptableList = tableObjectList;
        }

        int size = droptableList.size();
        for(int i = 0; i < size; i ++){
            // Each drop is caught on its own so that one failure does not stop the rest.
            try {
                ((TableObject)droptableList.get(i)).dropTable(conn);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
