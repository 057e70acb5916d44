package com.fr.file;

import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.List;

/**
 * Contract of DatasourceManager. Its file is handled through RemoteXMLFileManagerProvider.
 */
public interface DatasourceManagerProvider extends RemoteXMLFileManagerProvider {


    /**
     * The name of the XML file this manager reads and writes. DatasourceManager returns
     * "datasource.xml".
     */
    @Override
    String fileName();

    /**
     * 返回数据库连接名称的迭代器.
     */
    Iterator getConnectionNameIterator();

    /**
     * 根据数据库连接名称获取数据库连接
     *
     * @param connectionName 数据库连接名称
     * @return 数据库连接
     */
    Connection getConnection(String connectionName);

    <T extends Connection> T getConnection(String connectionName, Class<? extends Connection> clz);

    /**
     * 重命名数据库连接
     *
     * @param oldName 旧名称
     * @param newName 新名称
     */
    boolean renameConnection(String oldName, String newName);

    /**
     * 添加数据库连接
     *
     * @param connectionName 数据库连接名称
     * @param connection     数据库连接
     */
    void putConnection(String connectionName, Connection connection);


    /**
     * 删除一个数据库连接
     *
     * @param connectionName 数据库连接的名称
     */
    void removeConnection(String connectionName);

    /**
     * 清除全部的连接
     */
    void clearAllConnection();

    /**
     * 返回数据集名称的迭代器
     */
    Iterator getTableDataNameIterator();


    /**
     * 根据数据集名称获取数据集
     *
     * @param tableDataName 数据集名称
     * @return 数据集
     */
    TableData getTableData(String tableDataName);

    /**
     * 通过名称寻找数据集
     *
     * @param tableDataName 数据集名称
     * @return 数据集
     */
    TableData findTableData(String tableDataName);

    /**
     * 添加数据集
     *
     * @param tableDataName 数据集名称
     * @param tableData     数据集
     */
    void putTableData(String tableDataName, TableData tableData);


    /**
     * 重命名数据集
     *
     * @param oldName 旧名称
     * @param newName 新名称
     */
    boolean renameTableData(String oldName, String newName);

    /**
     * 删除一个数据集
     *
     * @param tableDataName 数据集名称
     */
    void removeTableData(String tableDataName);

    /**
     * 清除全部的数据集
     */
    void clearAllTableData();

    /**
     * 清除全部的ADHOC数据集
     */
    void clearAllADHOC();

    /**
     * 获取所有的存储过程名字
     *
     * @return 返回存储过程名字的迭代器
     */
    Iterator getProcedureNameIterator();

    /**
     * All procedure names as a list, in the same order as getProcedureNameIterator.
     */
    List<String> getProcedureNames();

    /**
     * 根据存储过程名称获取存储过程
     *
     * @param procName 存储过程名称
     * @return 返回存储过程
     */
    StoreProcedure getProcedure(String procName);

    /**
     * 根据存储过程的参数名或结果名获取存储过程
     *
     * @param ds_name 参数名或结果名
     *
     * @return 存储过程
     *
     */
    StoreProcedure getProcedureBy_dsName(String ds_name);

    /**
     * 是否为存储过程的名称
     *
     * @param name 名称
     *
     * @return 是名称则返回true
     *
     */
    boolean isProcedureName(String name);

    /**
     * Looks up an exact procedure name first. Failing that, it returns the procedure with a
     * parameter or result of this name, or null.
     */
    StoreProcedure getProcedureByName(String procName);

    /**
     * 添加一个存储过程
     *
     * @param procName  存储过程名称
     * @param procedure 存储过程对象
     */
    void putProcedure(String procName, StoreProcedure procedure);

    /**
     * 清除全部的存储过程
     */
    void clearAllProcedure();

    /**
     * 读取
     *
     * @param reader XML读取流
     */
    @Override
    void readXML(XMLableReader reader);

    /**
     * 写
     *
     * @param writer XML写出流
     */
    @Override
    void writeXML(XMLPrintWriter writer);
}
