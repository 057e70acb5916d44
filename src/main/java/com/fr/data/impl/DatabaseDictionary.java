/*
 * Dictionary backed by a database table: it holds a connection, schema and table name, plus key
 * and value column indexes. When asked for table data, it opens a connection only to pick the SQL
 * dialect, builds a select over the whole table and wraps it in a DBTableData. Each setter for
 * connection, schema or table name calls the inherited reset after storing the value. Settings
 * round-trip through XML (DBDictAttr, connection and condition elements) and through JSON, where
 * the connection travels by name only.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据库数据字典
 */
public class DatabaseDictionary extends FormulaDisplayDictionary {

    protected Connection databaseConnection;
    protected String tableName;
    protected String schema;
    private Class keyEditorClass;
    private Class valueEditorClass;


    public DatabaseDictionary() {
        // Default uses a fresh connection from ConnectionFactory, an empty table name, key column
        // 1 and value column 2.
        this(ConnectionFactory.createDatabase(), "", 1, 2);
    }

    public DatabaseDictionary(Connection d, String tableName, int ki, int vi) {
        setDatabaseConnection(d);
        setTableName(tableName);
        setKeyColumnIndex(ki);
        setValueColumnIndex(vi);
    }

    public Connection getDatabaseConnection() {
        return this.databaseConnection;
    }

    public void setDatabaseConnection(Connection databaseConnection) {
        this.databaseConnection = databaseConnection;
        // reset follows every change of source, so nothing built from the previous connection,
        // schema or table is kept by this call.
        this.reset();
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
        this.reset();
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
        this.reset();
    }

    public void setKeyEditorClass(Class keyEditorClass) {
        this.keyEditorClass = keyEditorClass;
    }

    public Class getKeyEditorClass() {
        return this.keyEditorClass;
    }

    public void setValueEditorClass(Class valueEditorClass) {
        this.valueEditorClass = valueEditorClass;
    }

    public Class getValueEditorClass() {
        return this.valueEditorClass;
    }

    @Override
    protected TableData asTableData(Calculator cal) {
        java.sql.Connection conn = null;
        TableData tableData;
        try {
            conn = databaseConnection.createConnection();
            Dialect dialect = DialectFactory.generateDialect(conn);

            // The select is generated for schema and table in the dialect's syntax, then stored as
            // the query of a DBTableData on the same connection.
            String sql = DataCoreUtils.createSelectSQL(schema, tableName, dialect);
            tableData = new DBTableData(databaseConnection, sql);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            tableData = null;
        } finally {
            DBUtils.closeConnection(conn);
        }
        return tableData;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // DBDictAttr, DBMapAttr and JDBCMapAttr are all read the same way.
            boolean isTrue = "DBDictAttr".equals(tagName) || "DBMapAttr".equals(tagName);
            if (isTrue || "JDBCMapAttr".equals(tagName)) {
                String t;
                // Missing tableName or schemaName keeps the current value.
                if ((t = reader.getAttrAsString("tableName", null)) != null) {
                    this.setTableName(t);
                }
                if ((t = reader.getAttrAsString("schemaName", null)) != null) {
                    this.setSchema(t);
                }
                // Missing ki or vi becomes 0, replacing the constructor's 1 and 2.
                this.setKeyColumnIndex(reader.getAttrAsInt("ki", 0));
                this.setValueColumnIndex(reader.getAttrAsInt("vi", 0));
            } else if ("Connection".equals(tagName) || "Database".equals(tagName)) {
                // Unlike DBTableData, the connection is read without checking for a class
                // attribute.
                this.setDatabaseConnection(TableDataXmlUtils.readXMLConnection(reader));
            } else if ("Condition".equals(tagName)) {
                this.setCondition(TableDataXmlUtils.readCondition(reader));
            }
        }
    }
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Always written as DBDictAttr, so reading back goes through the first readXML branch.
        writer.startTAG("DBDictAttr")
                .attr("tableName", this.getTableName())
                .attr("schemaName", this.getSchema())
                .attr("ki", this.getKeyColumnIndex())
                .attr("vi", this.getValueColumnIndex())
                .attr("kiName", this.getKeyColumnName())
                .attr("viName", this.getValueColumnName())
                .end();
        // Connection and condition elements are written only when set, mirroring the optional
        // branches in readXML.
        if (this.getDatabaseConnection() != null) {
            TableDataXmlUtils.writeXMLConnection(writer, getDatabaseConnection());
        }
        if (this.condition != null) {
            TableDataXmlUtils.writeXMLCondition(writer, condition);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Connection and condition are cloned when present; table name and schema are immutable
        // strings and stay shared.
        DatabaseDictionary dd = (DatabaseDictionary) super.clone();
        if (this.databaseConnection != null) {
            dd.databaseConnection = (Connection) this.getDatabaseConnection().clone();
        }

        if (this.condition != null) {
            dd.condition = (Condition) condition.clone();
        }

        return dd;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DatabaseDictionary)) {
            return false;
        }
            // Equality needs the superclass check plus the same connection, table name and schema;
            // editor classes do not take part.
            return  super.equals(obj) &&
                    ComparatorUtils.equals(this.databaseConnection,((DatabaseDictionary)obj).databaseConnection) &&
                    ComparatorUtils.equals(this.tableName,((DatabaseDictionary)obj).tableName) &&
                    ComparatorUtils.equals(this.schema,((DatabaseDictionary)obj).schema);
    }

    @Override
    public String toString() {
        return "DBDictionary" + this.databaseConnection + "[TableName:" + this.getTableName() + "]";
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("keyIndex", this.getKeyColumnIndex());
        jo.put("valueIndex", this.getValueColumnIndex());
        jo.put("keyName", this.getKeyColumnName());
        jo.put("valueName", this.getValueColumnName());
        // The cast requires a named connection; any other connection type throws
        // ClassCastException and stops JSON creation.
        jo.put("databaseName", ((NameDatabaseConnection) this.databaseConnection).getName());
        jo.put("tableName",this.tableName);
        jo.put("schema",this.schema);

        return jo;
    }

    /**
     * 从JSON中构建对象
     *
     * @param jo 包含对象数据的JSON
     * @throws Exception 问题
     */
    public void parseJSON(JSONObject jo) throws Exception {
        // Only keys present in the JSON overwrite settings; absent keys keep current values.
        if (jo.has("keyIndex")) {
            this.setKeyColumnIndex(jo.getInt("keyIndex"));
        }
        if (jo.has("valueIndex")) {
            this.setValueColumnIndex(jo.getInt("valueIndex"));
        }
        if (jo.has("keyName")) {
            this.setKeyColumnName(jo.getString("keyName"));
        }
        if (jo.has("valueName")) {
            this.setValueColumnName(jo.getString("valueName"));
        }
        if (jo.has("databaseName")) {
            // The connection is rebuilt from its name alone, and setDatabaseConnection triggers
            // reset.
            this.setDatabaseConnection(new NameDatabaseConnection(jo.getString("databaseName")));
        }

        if (jo.has("tableName")) {
            this.setTableName(jo.getString("tableName"));
        }
        if (jo.has("schema")) {
            this.setSchema(jo.getString("schema"));
        }
    }
}
