/*
 * Presents one lookup point for database connections, table data sets and stored procedures, and
 * reads and writes the datasource.xml layout. Every get, put, rename, remove and clear call is
 * forwarded to the ConnectionConfig, TableDataConfig, ADHocTableDataConfig or ProcedureConfig
 * singleton. XML reading and writing instead go through four private name-keyed N maps that none
 * of those calls touch. readXML empties the four config stores when the reader is at the root's
 * attributes, then routes each known child section into its N map; writeXML emits the same
 * sections from those maps. One shared instance is created lazily by getProviderInstance.
 */
package com.fr.file;

import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.data.api.TableDataAssist;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ListMap;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class DatasourceManager extends XMLFileManager implements DatasourceManagerProvider {

    public final static String CONNECTION = "CONNECTION";

    /**
     * Lazily created shared instance; null until the first getProviderInstance call.
     */
    private static DatasourceManagerProvider datasourceManager = null;

    /**
     * These four N maps hold what readXML parsed from the ConnectionMap, TableDataMap, ADHOCMap
     * and ProcedureMap sections, and writeXML writes them back in that order; no accessor of this
     * class reads or changes them.
     */
    private ConnectionN nameConnectionMap;
    private TableDataN nameTableDataMap;
    private TableDataN nameADHOCMap;
    private ProcedureN nameProcedureMap;

    /**
     * The cast holds because getProviderInstance only ever assigns a new DatasourceManager.
     */
    public synchronized static DatasourceManager getInstance() {
        return (DatasourceManager) getProviderInstance();
    }


    /**
     * Creates the instance on the first call and returns the same one afterwards; the method is
     * already synchronized on the class, so the inner check under DatasourceManagerProvider.class
     * runs with both locks held.
     */
    public static synchronized DatasourceManagerProvider getProviderInstance() {
        if (datasourceManager == null) {
            synchronized (DatasourceManagerProvider.class) {
                if (datasourceManager == null) {
                    datasourceManager = new DatasourceManager();
                }
            }
        }
        return datasourceManager;
    }


    private DatasourceManager() {
        this.nameConnectionMap = new ConnectionN();
        this.nameTableDataMap = new TableDataN();
        this.nameADHOCMap = new TableDataN();
        this.nameProcedureMap = new ProcedureN();
    }

    @Override
    public String fileName() {
        return "datasource.xml";
    }

    /**
     * 返回数据库连接名称的迭代器.
     */
    @Override
    public Iterator getConnectionNameIterator() {
        return ConnectionConfig.getInstance().getConnections().keySet().iterator();
    }


    /**
     * 根据数据库连接名称获取数据库连接
     *
     * @param name 数据库连接名称
     * @return 数据库连接
     */
    @Override
    public Connection getConnection(String name) {
        return ConnectionConfig.getInstance().getConnection(name);
    }

    @Override
    public <T extends Connection> T getConnection(String name, Class<? extends Connection> clz) {
        // Returns the connection cast to T when StableUtils.objectInstanceOf accepts it for clz,
        // and null otherwise; the cast to T is unchecked, so T must agree with clz at the call
        // site.
        Connection ret = getConnection(name);
        if (StableUtils.objectInstanceOf(ret, clz)) {
            return (T) ret;
        }
        return null;
    }

    /**
     * 重命名数据库连接
     *
     * @param oldName 旧名称
     * @param newName 新名称
     */
    @Override
    public boolean renameConnection(String oldName, String newName) {
        // Returns true in every case; nothing from ConnectionConfig's rename is read back.
        ConnectionConfig.getInstance().renameConnection(oldName, newName);
        return true;

    }

    /**
     * 添加数据库连接
     *
     * @param name       数据库连接名称
     * @param connection 数据库连接
     */
    @Override
    public void putConnection(String name, Connection connection) {
        ConnectionConfig.getInstance().addConnection(name, connection);
    }


    /**
     * 删除一个数据库连接
     *
     * @param name 数据库连接的名称
     */
    @Override
    public void removeConnection(String name) {
        ConnectionConfig.getInstance().removeConnection(name);
    }

    /**
     * 清除全部的连接
     */
    @Override
    public void clearAllConnection() {
        ConnectionConfig.getInstance().removeAllConnection();
    }

    /**
     * 返回数据集名称的迭代器
     */
    @Override
    public Iterator getTableDataNameIterator() {
        return TableDataConfig.getInstance().getTableDatas().keySet().iterator();
    }

    /**
     * 根据数据集名称获取数据集的副本
     *
     * @param tableDataName 数据集名称
     * @return 数据集
     */
    @Override
    @Deprecated
    public TableData getTableData(String tableDataName) {
        // Resolves the name through TableDataAssist.findTableDataRecursion, handing it a Finder
        // that looks each requested name up in TableDataConfig.
        TableData tableData = TableDataAssist.findTableDataRecursion(tableDataName, new TableDataAssist.Finder() {
            @Override
            public TableData findTableData(String name) {
                return TableDataConfig.getInstance().getTableData(name);
            }
        });
        if (tableData == null) {
            return null;
        }
        // Callers get tableData.clone() rather than the stored object; an unknown name has already
        // returned null, and a CloneNotSupportedException is logged and turned into null.
        try {
            return (TableData) tableData.clone();
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 通过名称寻找数据集
     *
     * @param tableDataName 数据集名称
     * @return 数据集
     */
    @Override
    public TableData findTableData(String tableDataName) {
        // A direct TableDataConfig lookup, without the recursive search and clone that
        // getTableData adds.
        return TableDataConfig.getInstance().getTableData(tableDataName);
    }


    /**
     * 添加数据集
     *
     * @param name      数据集名称
     * @param tableData 数据集
     */
    @Override
    public void putTableData(String name, TableData tableData) {
        TableDataConfig.getInstance().addTableData(name, tableData);
    }


    /**
     * 重命名数据集
     *
     * @param oldName 旧名称
     * @param newName 新名称
     */
    @Override
    public boolean renameTableData(String oldName, String newName) {
        TableDataConfig.getInstance().renameTableData(oldName, newName);
        // Returns true in every case, as renameConnection does.
        return true;
    }

    /**
     * 删除一个数据集
     *
     * @param tableName 数据集名称
     */
    @Override
    public void removeTableData(String tableName) {
        TableDataConfig.getInstance().removeTableData(tableName);
    }

    /**
     * 清除全部的数据集
     */
    @Override
    public void clearAllTableData() {
        TableDataConfig.getInstance().removeAllTableData();
    }

    /**
     * 清除全部的ADHOC数据集
     */
    @Override
    public void clearAllADHOC() {
        // Acts on ADHocTableDataConfig, a separate store from the TableDataConfig the other data
        // set methods use.
        ADHocTableDataConfig.getInstance().removeAllTableData();
    }


    /**
     * 获取所有的存储过程名字
     *
     * @return 返回存储过程名字的迭代器
     */
    @Override
    public Iterator getProcedureNameIterator() {
        return ProcedureConfig.getInstance().getProcedures().keySet().iterator();
    }

    @Override
    public List<String> getProcedureNames() {
        // Copies the names from getProcedureNameIterator into a new list in iteration order,
        // casting each key to String.
        List<String> listData = new ArrayList<String>();
        Iterator it = getProcedureNameIterator();
        while (it.hasNext()) {
            listData.add((String) it.next());
        }
        return listData;
    }


    /**
     * Returns the procedure as ProcedureConfig gives it; getProcedure is the variant that hands
     * back a clone.
     */
    public StoreProcedure getStoredProcedure(String procName) {
        return ProcedureConfig.getInstance().getProcedure(procName);
    }

    /**
     * 根据存储过程名称获取存储过程
     *
     * @param procName 存储过程名称
     * @return 返回存储过程
     */
    @Override
    public StoreProcedure getProcedure(String procName) {
        StoreProcedure procedure = getStoredProcedure(procName);
        try {
            // A missing name gives null; otherwise a clone is returned, and a clone failure is
            // logged and also gives null.
            return procedure == null ? null : (StoreProcedure) procedure.clone();
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);

            return null;
        }
    }

    /**
     * Searches procedures in the order of getProcedureNameIterator and returns the first one
     * having a parameter or result named ds_name, as the clone from getProcedure, or null when
     * none matches. For example, with procedure p1 having parameter a and result r, ds_name r
     * fails the parameter loop, matches in the result loop, and returns a copy of p1.
     */
    @Override
    public StoreProcedure getProcedureBy_dsName(String ds_name) {

        Iterator it = getProcedureNameIterator();
        while (it.hasNext()) {
            StoreProcedure procedure = getProcedure((String) it.next());


            StoreProcedureParameter[] parameters = procedure.getParameters();
            List resultNames = procedure.getResultNames();


            // Parameter names are checked before result names; a match of either kind returns this
            // procedure.
            for (StoreProcedureParameter sp : parameters) {

                if (ComparatorUtils.equals(sp.getName(), ds_name)) {
                    return procedure;
                }

            }


            if (!resultNames.isEmpty()) {
                int resultCount = resultNames.size();


                for (int i = 0; i < resultCount; i++) {
                    if (ComparatorUtils.equals((String) resultNames.get(i), ds_name)) {

                        return procedure;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean isProcedureName(String procName) {
        // True only when the name is a key in ProcedureConfig; a name that merely matches a
        // parameter or result gives false.
        return ProcedureConfig.getInstance().getProcedure(procName) != null;

    }

    @Override
    public StoreProcedure getProcedureByName(String procName) {
        // Tries the name as a procedure name first and falls back to the parameter and result
        // search; both paths return a clone or null.
        return isProcedureName(procName) ? getProcedure(procName) : getProcedureBy_dsName(procName);
    }


    /**
     * 添加一个存储过程
     *
     * @param procName  存储过程名称
     * @param procedure 存储过程对象
     */
    @Override
    public void putProcedure(String procName, StoreProcedure procedure) {
         ProcedureConfig.getInstance().addProcedure(procName, procedure);
    }

    /**
     * 清除全部的存储过程
     */
    @Override
    public void clearAllProcedure() {
        ProcedureConfig.getInstance().removeAllProcedure();
    }

    /**
     * 读取
     *
     * @param reader XML读取流
     */
    @Override
    public void readXML(XMLableReader reader) {

        // At the root's attribute stage the connection, table data, ad hoc and procedure config
        // stores are all emptied; the N maps filled below are not cleared here.
        if (reader.isAttr()) {
            clearAllConnection();
            clearAllTableData();
            clearAllADHOC();
            clearAllProcedure();
        }

        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        // Each known section tag is handed to its N map, which reads the section's entries; any
        // other tag is ignored.
        if ("ConnectionMap".equals(tagName)) {
            reader.readXMLObject(nameConnectionMap);
        } else if ("TableDataMap".equals(tagName)) {
            reader.readXMLObject(nameTableDataMap);
        } else if ("ADHOCMap".equals(tagName)) {
            reader.readXMLObject(nameADHOCMap);
        } else if ("ProcedureMap".equals(tagName)) {
            reader.readXMLObject(nameProcedureMap);
        }
    }

    /**
     * 写
     *
     * @param writer XML写出流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // 使用自定义格式输出节点
        writer.startTAG("DatasourceManager");
        // Sections go out in this fixed order, and an empty map writes nothing, so a manager with
        // no entries produces only the DatasourceManager element.
        nameConnectionMap.writeXML(writer, "ConnectionMap");
        nameTableDataMap.writeXML(writer, "TableDataMap");
        nameADHOCMap.writeXML(writer, "ADHOCMap");
        nameProcedureMap.writeXML(writer, "ProcedureMap");
        writer.end();
    }

    /**
     * N variant for stored procedures: each StoreProcedure element is read into a new
     * StoreProcedure and written back through TableDataXmlUtils.writeXMLStoreProcedure.
     */
    private static class ProcedureN extends N {
        @Override
        protected XMLable readAsXMLable(XMLableReader reader) {
            StoreProcedure procedure = new StoreProcedure();
            reader.readXMLObject(procedure);
            return procedure;
        }

        @Override
        protected String tagNameOfXMLable() {
            return "StoreProcedure";
        }

        @Override
        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmLable, String name) {
            TableDataXmlUtils.writeXMLStoreProcedure(writer, (StoreProcedure) xmLable, name);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            ProcedureN copy = new ProcedureN();
            // The copy is a new ProcedureN holding map.clone() rather than this map.
            copy.map = (ListMap) map.clone();
            return copy;
        }
    }

    /**
     * N variant for data sets, reading and writing TableData elements through TableDataXmlUtils;
     * both the TableDataMap and ADHOCMap sections use it.
     */
    private static class TableDataN extends N {
        @Override
        protected XMLable readAsXMLable(XMLableReader reader) {
            return TableDataXmlUtils.readXMLTableData(reader);
        }

        @Override
        protected String tagNameOfXMLable() {
            return "TableData";
        }

        @Override
        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmLable, String name) {
            TableDataXmlUtils.writeXMLTableData(writer, (TableData) xmLable, name);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            TableDataN copy = new TableDataN();
            copy.map = (ListMap) map.clone();
            return copy;
        }
    }

    /**
     * N variant for connections, reading and writing Connection elements through
     * TableDataXmlUtils.
     */
    private static class ConnectionN extends N {
        @Override
        protected XMLable readAsXMLable(XMLableReader reader) {
            return TableDataXmlUtils.readXMLConnection(reader);
        }

        @Override
        protected String tagNameOfXMLable() {
            return "Connection";
        }

        @Override
        protected void writeXMLableByName(XMLPrintWriter writer, XMLable xmLable, String name) {
            TableDataXmlUtils.writeXMLConnection(writer, (Connection) xmLable, name);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            ConnectionN copy = new ConnectionN();
            copy.map = (ListMap) map.clone();
            return copy;
        }
    }

    /**
     * Ordered name-to-XMLable map plus the shared XML loops; subclasses supply only the element
     * tag, how one element is read and how one named value is written.
     */
    public abstract static class N implements XMLReadable, Serializable {
        ListMap map = new ListMap();

        public int size() {
            return map.size();
        }

        public Iterator getNameIterator() {
            return map.keySet().iterator();
        }

        public XMLable getValueByName(String name) {
            return (XMLable) map.get(name);
        }

        /**
         * Succeeds only when oldName exists and newName is free, storing the value under newName
         * at the index oldName held; otherwise nothing changes and false is returned.
         */
        public boolean rename(String oldName, String newName) {
            if (map.containsKey(oldName) && !map.containsKey(newName)) {
                int index = map.indexOf(oldName);

                map.put(index, newName, map.get(oldName));
                return true;
            }
            return false;
        }

        public void clearAll() {
            map.clear();
        }

        /**
         * An empty map writes no start tag at all; otherwise each non-null value is written under
         * its name inside startTagName, in map order.
         */
        public void writeXML(XMLPrintWriter xmlPrintWriter, String startTagName) {

            Iterator nameIt = getNameIterator();
            if (!nameIt.hasNext()) {
                return;
            }

            xmlPrintWriter.startTAG(startTagName);
            while (nameIt.hasNext()) {
                String name = (String) nameIt.next();
                XMLable value = getValueByName(name);
                if (value == null) {
                    continue;
                }
                writeXMLableByName(xmlPrintWriter, value, name);
            }
            xmlPrintWriter.end();
        }

        protected abstract void writeXMLableByName(XMLPrintWriter xmlPrintWriter, XMLable value, String name);


        @Override
        public void readXML(XMLableReader reader) {
            // Only child elements whose tag equals tagNameOfXMLable are read; others are ignored.
            if (reader.isChildNode()) {
                String tagName = reader.getTagName();
                if (tagName.equals(tagNameOfXMLable())) {
                    String valueName = null;
                    XMLable value = null;

                    //获取XMLable的名字.
                    String name;
                    // An element without a name attribute is skipped before its body is read,
                    // since the map needs a key.
                    if ((name = reader.getAttrAsString("name", null)) != null) {
                        valueName = name;
                    }
                    if (valueName == null) {
                        return;
                    }
                    value = readAsXMLable(reader);
                    // A null from readAsXMLable leaves the map unchanged.
                    if (value != null) {
                        map.put(valueName, value);
                    }
                }
            }
        }

        protected abstract String tagNameOfXMLable();


        protected abstract XMLable readAsXMLable(XMLableReader reader);

    }

}
