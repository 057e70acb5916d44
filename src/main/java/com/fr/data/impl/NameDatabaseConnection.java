package com.fr.data.impl;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.NameReference;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.List;

/**
 * This Class uses for getting Database connection by its name(provided by platform).
 */
public class NameDatabaseConnection extends UniqueKey implements NameReference,  Connection, Serializable {
    private static final long serialVersionUID = -7507073681450885129L;
    /**
     * 本数据库的名字
     */
    private Conf<String> name = Holders.simple("");

    /** 真实数据库*/
    protected transient Connection _database = null;//从平台中获取的真实的数据库

    /**
     * 构造函数
     * @param name 数据库的名字
     */
    public NameDatabaseConnection(String name) {
        this.name.set(name);
    }

    public NameDatabaseConnection() {
        super();
    }

    /**
     * 返回名字
     * @return 数据库的名字
     */
    public String getName() {
        return name.get();
    }

    /**
     * The real connection is looked up by name on first use and kept. A later name change does not
     * replace a connection already found.
     */
    protected Connection createDatabase() {
        if(_database==null) {
            Connection con = DatasourceManager.getProviderInstance().getConnection(getName());
            if (con == null) {
                // An unknown name fails right away with the name in the message, so the delegating
                // methods below never see a null.
                throw new RuntimeException(InterProviderFactory.getProvider()
                        .getLocText("Fine-Core_Can_Not_Create_Connection") + ":" + name.get());
            }
            _database = con;
        }
        return _database;
    }

    /**
     * 返回本数据库的原始字符集名字
     * @return 原始字符集名字
     */
    public String getOriginalCharsetName() {
        return createDatabase().getOriginalCharsetName();
    }

    /**
     * 设置本数据库的原始字符集名字
     * @param originalCharsetName 原始字符集名字
     */
    public void setOriginalCharsetName(String originalCharsetName) {
       // The setters change the connection found by name, not this reference object.
       createDatabase().setOriginalCharsetName(originalCharsetName);
    }

    /**
	 * Returns Charset Name target Auto transform.
	 * @return  字符集名字
	 */
	public String getNewCharsetName() {
        return createDatabase().getNewCharsetName();
	}

	/**
	 * 数据库类型(驱动)
	 * @return 返回类型名
	 */
	public String getDriver() {
		return createDatabase().getDriver();
	}

	/**
	 * This is the set value of new charset which expects to be into.
	 * @param newCharsetName -- The new charset name which expects to be into.
	 */
	public void setNewCharsetName(String newCharsetName) {
        createDatabase().setNewCharsetName(newCharsetName);
	}

	/**
	 * 测试是否能够连接到指定的数据源
	 * @throws Exception 测试抛出的异常
	 */
	public void testConnection() throws Exception{
        createDatabase().testConnection();
	}

	/**
	 * Returns the database connection.
	 *
	 * @throws Exception 创建连接时产生的异常
	 * @return 连接
	 */
	public java.sql.Connection createConnection() throws Exception {
	    return createDatabase().createConnection();
	}

	/**
     * 添加连接
     * @param sqlDrivers 驱动
     * @param choseDriver 选择的驱动
     * @param databases 选择的数据库库
     */
	public void addConnection(List<String> sqlDrivers,
                              String choseDriver, Class<? extends Connection>[] databases)  {
        createDatabase().addConnection(sqlDrivers,choseDriver,databases);
    }


    /**
     * 返回连接提示信息
     *
     * @param isConnected 是否连接成功
     * @return message
     */
    public String connectMessage(boolean isConnected) {
        // The message depends only on the flag; no connection is looked up.
        if (isConnected) {
            return InterProviderFactory.getProvider().getLocText("Fine-Core_Datasource_Connection_Successfully") + "!";
        } else {
            return InterProviderFactory.getProvider().getLocText("Fine-Design_Database_Connection_Failed") + "!";
        }
    }

    /**
     * 数据库特征信息
     * @return 返回
     */
	public String feature(){
       return createDatabase().feature();
	}

	/**
	 * Overview content.
	 * @param packages 相关信息
	 * @return String数组
	 */
	public String[] summary(String... packages) {
		return createDatabase().summary(packages);
	}

	/**
     * 返回数据库json对象
     * @return JSON
     */
    public JSONObject toJSONObject() throws JSONException {
        return createDatabase().toJSONObject();
    }

    /**
     * 返回是否有模式
     * @return 如果有模式返回true,否则返回false
     */
    public boolean hasSchema() {
       return createDatabase().hasSchema();
    }

    /**
     * 计算数据库的HashCode
     * @return 返回HashCode值
     */
    public int hashCode(){
        // The hash comes from the name only, matching equals.
        if (name.get() != null) {
            return name.get().hashCode();
        }
        return 0;
    }

    /**
     * 判断该对象和另一个对象是否相等
     * @param obj 另一个对象
     * @return 相等返回true,否则返回false
     */
    public boolean equals(Object obj) {
        // Two references are equal when their names match, whether or not their connections have
        // been looked up.
        return (obj instanceof NameDatabaseConnection) && ComparatorUtils.equals(this.getName(),
                ((NameDatabaseConnection)obj).getName());
    }
    
    /**
     * 设置创建者
     */
    public void setCreator(String s){
    	createDatabase().setCreator(s);
    }
    
    /**
     * 返回创建者
     */
    public String getCreator(){
    	return createDatabase().getCreator();
    }

    /**
     * Returns the Database name.
     *
     * @return The name.
     */
    public String toString() {
        return "[" + getName() + " Database]";
    }

    /**
     * 读取XML文件
     * @param reader XML读取接口
     */
    public void readXML(XMLableReader reader) {
        if(reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DatabaseName".equals(tagName)) {
                String dName = reader.getElementValue();
                // A DatabaseName element without text keeps the current name.
                if (dName != null) {
                    this.name.set(dName);
                }
            }
        }
    }

    /**
     * 生成XML文件
     * @param writer XML写入接口
     */
    public void writeXML(XMLPrintWriter writer) {
        // A null name writes no DatabaseName tag at all.
        if (this.getName() != null) {
            writer.startTAG("DatabaseName");
            writer.textNode(this.getName());
            writer.end();
        }
    }

	public Object clone()  throws CloneNotSupportedException{
		NameDatabaseConnection conn = (NameDatabaseConnection)super.clone();
        // The name holder is cloned so renaming the copy leaves this instance unchanged.
        conn.name = (Conf) name.clone();
		return conn;
	}
}
