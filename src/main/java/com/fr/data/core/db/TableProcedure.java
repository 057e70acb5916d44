/*
 * Describes a database table, view or procedure by schema, name and type, along with the class
 * name of the dialect it came from. Only the dialect's class name is stored, and a dialect is
 * rebuilt from it on demand. That keeps instances serializable and lets them be written as XML
 * attributes. Equality and hashing use name, schema and type only, so the same object reached
 * through different dialects compares equal.
 */
package com.fr.data.core.db;

import com.fr.common.annotations.Compatible;
import com.fr.common.annotations.constant.CompatibleType;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Objects;

@Compatible(type = CompatibleType.SERIALIZED)
public class TableProcedure implements XMLReadable, Serializable, Cloneable {
    /**
     * Fixed serialization ID; changing it would make previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 804305229392978697L;
    public static final String TABLE = "TABLE";
    public static final String VIEW = "VIEW";
    public static final String PROCEDURE = "PROCEDURE";
    public static final String ALLTABLE = "ALLTABLE";

    private String schema;
    private String name = "";
    private String type = TABLE;
    /**
     * Class name only, so no dialect object is serialized; it is null when built without a
     * dialect.
     */
    private String dialectClass = null;

    public TableProcedure() {
    }

    public TableProcedure(String schema, String table_procedure, String type, Dialect dialect) {
        this.schema = schema;
        this.name = table_procedure;
        this.type = type;
        if (dialect != null)
            this.dialectClass = dialect.getClass().getName();
    }

    /**
     * 对应的方言
     * @return 方言
     */
    public Dialect getDialect() {
        // Resolved from the stored class name on every call rather than cached.
        return DialectFactory.getDialectByClassName(dialectClass);
    }

    /**
     * 返回name
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * 返回schema
     * @return schema
     */
    public String getSchema() {
        return schema;
    }

    /**
     * 返回类型
     * @return 类型
     */
    public String getType() {
        return type;
    }

    /**
     * 设置schema
     * @param s schema
     */
    public void setSchema(String s) {
        schema = s;
    }

    /**
     * 设置name
     * @param s 名字
     */
    public void setName(String s) {
        name = s;
    }

    /**
     * 设置类型
     * @param s 类型
     */
    public void setType(String s) {
        type = s;
    }


    public boolean equals(Object obj) {
        if (!(obj instanceof TableProcedure))
            return false;
        TableProcedure tp = (TableProcedure) obj;
        // dialectClass is left out here, as in hashCode, so equal objects always hash alike.
        return ComparatorUtils.equals(tp.getName(), getName()) && ComparatorUtils.equals(tp.getSchema(), getSchema()) && ComparatorUtils.equals(tp.getType(), getType());
    }

    public int hashCode() {
        return Objects.hash(getName(), getSchema(), getType());
    }

    public String toString() {
        // A null schema gives just the name, such as "orders"; otherwise the result is
        // "sales.orders".
        return (schema != null ? schema + "." : "") + getName();
    }

    public void readXML(XMLableReader reader) {
        // Values come only from attributes. Each missing attribute leaves its field as it was, so
        // defaults such as type TABLE survive.
        if (reader.isAttr()) {
            String schemaValue = null;
            if ((schemaValue = reader.getAttrAsString("schema", null)) != null) {
                this.setSchema(schemaValue);
            }

            String nameValue = null;
            if ((nameValue = reader.getAttrAsString("name", null)) != null) {
                this.setName(nameValue);
            }

            String typeValue = null;
            if ((typeValue = reader.getAttrAsString("type", null)) != null) {
                this.setType(typeValue);
            }

            String dialectValue = null;
            if ((dialectValue = reader.getAttrAsString("dialect", null)) != null) {
                // Stored as given, without resolving the class; getDialect resolves it later.
                this.dialectClass = dialectValue;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Type and name are always written. Schema and dialect are written only when present, so
        // reading the element back leaves them unset.
        writer.startTAG("TableProcedure").attr("type", getType()).attr("name", getName());
        if (getSchema() != null)
            writer.attr("schema", getSchema());
        if (getDialect() != null)
            writer.attr("dialect", getDialect().getClass().getName());
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is an immutable String.
        return super.clone();
    }
}
