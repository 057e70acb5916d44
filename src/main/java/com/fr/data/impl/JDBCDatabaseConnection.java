/*
 * Defines a database connection through a JDBC driver class name, URL, user, password and
 * connection pool settings, each kept in a Conf holder. createConnection hands user and password
 * as Properties to a new instance of the named driver and falls back to DriverManager;
 * testConnection just opens one and closes it. The settings are carried through XML, with the
 * password encoded, as well as JSON, equals, hashCode and clone, and clone replaces every holder
 * with its own clone.
 */
package com.fr.data.impl;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.data.core.db.DBUtils;
import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * 通过 JDBC 驱动、URL、用户名和密码建立连接的数据连接.
 * 由 DatabaseProviderImpl 创建 (ConnectionFactory.createDatabase).
 */
public class JDBCDatabaseConnection extends AbstractDatabaseConnection {

    private static final long serialVersionUID = 3197437357823516128L;

    public static final String XML_TAG = "JDBCDatabaseAttr";

    private Conf<String> driver = Holders.simple(StringUtils.EMPTY);
    private Conf<String> url = Holders.simple(StringUtils.EMPTY);
    private Conf<String> user = Holders.simple(StringUtils.EMPTY);
    private Conf<String> password = Holders.simple(StringUtils.EMPTY);
    private Conf<DBCPConnectionPoolAttr> dbcpAttr = Holders.obj(new DBCPConnectionPoolAttr(), DBCPConnectionPoolAttr.class);

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this(driver, url, user, password, new DBCPConnectionPoolAttr());
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password, DBCPConnectionPoolAttr dbcpAttr) {
        setDriver(driver);
        setURL(url);
        setUser(user);
        setPassword(password);
        setDbcpAttr(dbcpAttr);
    }

    @Override
    public String getDriver() {
        return driver.get();
    }

    public void setDriver(String driver) {
        this.driver.set(driver);
    }

    public String getURL() {
        return url.get();
    }

    public void setURL(String url) {
        this.url.set(url);
    }

    public String getUser() {
        return user.get();
    }

    public void setUser(String user) {
        this.user.set(user);
    }

    public String getPassword() {
        return password.get();
    }

    public void setPassword(String password) {
        this.password.set(password);
    }

    public DBCPConnectionPoolAttr getDbcpAttr() {
        return dbcpAttr.get();
    }

    /**
     * null 时用默认的连接池属性
     */
    public void setDbcpAttr(DBCPConnectionPoolAttr dbcpAttr) {
        // A null argument stores a fresh pool-settings object instead, so getDbcpAttr does not
        // hand back null after this call.
        this.dbcpAttr.set(dbcpAttr == null ? new DBCPConnectionPoolAttr() : dbcpAttr);
    }

    /**
     * 加载驱动类并用它建立连接; 驱动不接受该 URL 时交给 DriverManager
     */
    @Override
    public java.sql.Connection createConnection() throws Exception {
        Properties info = new Properties();
        // A null user or password is left out because Properties.setProperty rejects null values.
        if (getUser() != null) {
            info.setProperty("user", getUser());
        }
        if (getPassword() != null) {
            info.setProperty("password", getPassword());
        }
        java.sql.Connection connection = null;
        // With an empty driver name the code goes straight to DriverManager, which picks a
        // registered driver that accepts the URL.
        if (StringUtils.isNotEmpty(getDriver())) {
            // A new driver instance is created on every call, and failures to load or instantiate
            // the class propagate to the caller.
            Driver jdbcDriver = (Driver) GeneralUtils.classForName(getDriver()).newInstance();
            // Driver.connect returns null when the driver does not accept this URL, which triggers
            // the DriverManager fallback below.
            connection = jdbcDriver.connect(getURL(), info);
        }
        if (connection == null) {
            connection = DriverManager.getConnection(getURL(), info);
        }
        return connection;
    }

    /**
     * 能建立连接即成功, 连接随即关闭
     */
    @Override
    public void testConnection() throws Exception {
        java.sql.Connection connection = createConnection();
        // Any failure comes out of createConnection as an exception; success only shows that a
        // connection could be opened.
        DBUtils.closeConnection(connection);
    }

    @Override
    public String feature() {
        // Joins driver, URL and user with semicolons and leaves out the password; e.g. driver D,
        // URL U and user sa give "D;U;sa".
        return getDriver() + ";" + getURL() + ";" + getUser();
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // The password is not part of the JSON form.
        JSONObject jo = new JSONObject();
        jo.put("driver", getDriver());
        jo.put("url", getURL());
        jo.put("user", getUser());
        jo.put("creator", getCreator());
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The superclass reads its own child nodes first; this method then handles only the JDBC
        // attribute tag and the DBCPAttr tag and ignores any other tag.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (XML_TAG.equals(tagName)) {
                setDriver(reader.getAttrAsString("driver", StringUtils.EMPTY));
                setURL(reader.getAttrAsString("url", StringUtils.EMPTY));
                setUser(reader.getAttrAsString("user", StringUtils.EMPTY));
                // The password is stored encoded in XML and decoded here, mirroring passwordEncode
                // in writeXML.
                setPassword(CodeUtils.passwordDecode(reader.getAttrAsString("password", StringUtils.EMPTY)));
            } else if ("DBCPAttr".equals(tagName)) {
                // A new pool-settings object reads the DBCPAttr node and replaces the current one.
                DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
                attr.readXML(reader);
                setDbcpAttr(attr);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The attribute names written here must match the ones readXML looks for.
        writer.startTAG(XML_TAG)
                .attr("driver", getDriver())
                .attr("url", getURL())
                .attr("user", getUser())
                .attr("password", CodeUtils.passwordEncode(getPassword()))
                .end();
        // readXML restores the pool settings only if they come back under a DBCPAttr tag.
        getDbcpAttr().writeXML(writer);
    }

    @Override
    public boolean equals(Object obj) {
        // The superclass state must match as well as all five settings, including the password and
        // the pool settings.
        if (!(obj instanceof JDBCDatabaseConnection) || !super.equals(obj)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection) obj;
        return ComparatorUtils.equals(getDriver(), other.getDriver())
                && ComparatorUtils.equals(getURL(), other.getURL())
                && ComparatorUtils.equals(getUser(), other.getUser())
                && ComparatorUtils.equals(getPassword(), other.getPassword())
                && ComparatorUtils.equals(getDbcpAttr(), other.getDbcpAttr());
    }

    @Override
    public int hashCode() {
        // Hashes only driver, URL and user, a subset of what equals compares, so equal objects
        // still get the same hash.
        return (getDriver() + "|" + getURL() + "|" + getUser()).hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        JDBCDatabaseConnection cloned = (JDBCDatabaseConnection) super.clone();
        // Each holder is replaced by its clone rather than kept as the reference copied from the
        // source.
        cloned.driver = (Conf<String>) driver.clone();
        cloned.url = (Conf<String>) url.clone();
        cloned.user = (Conf<String>) user.clone();
        cloned.password = (Conf<String>) password.clone();
        cloned.dbcpAttr = (Conf<DBCPConnectionPoolAttr>) dbcpAttr.clone();
        // The pool settings are also cloned and put into the clone's own holder.
        if (getDbcpAttr() != null) {
            cloned.setDbcpAttr((DBCPConnectionPoolAttr) getDbcpAttr().clone());
        }
        return cloned;
    }

    @Override
    public String toString() {
        // The password is left out of the text form.
        return "JDBCDatabaseConnection[" + getDriver() + ", " + getURL() + ", " + getUser() + "]";
    }
}
