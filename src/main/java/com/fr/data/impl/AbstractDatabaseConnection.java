/*
 * Base connection that keeps two charset names and a creator in config holders and supplies
 * default behaviour for the rest of Connection. The holders are read and written through the
 * getters and setters, stored as attributes of a DatabaseAttr XML element, and replaced by clones
 * in clone. Only the two charset names take part in equals. createConnection returns the inherited
 * IGNORE value, and the JSON form is unsupported.
 */
package com.fr.data.impl;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

public abstract class AbstractDatabaseConnection extends UniqueKey implements Connection {

    private static final long serialVersionUID = -5903983733368572419L;

    /**
     * Creator a new connection starts with when no other value has been set.
     */
    public static final String DEFAULT_CREATOR = "designer";
    /**
     * Both charset holders start null; writeXML omits a null charset, and reading a missing
     * attribute restores null.
     */
    private Conf<String> originalCharsetName = Holders.simple(null);
    private Conf<String> newCharsetName = Holders.simple(null);
    private Conf<String> creator = Holders.simple(DEFAULT_CREATOR);

    public AbstractDatabaseConnection() {
    }

    /**
     * 获得原始编码
     */
    @Override
    public String getOriginalCharsetName() {
        return originalCharsetName.get();
    }

    /**
     * 设置原始编码
     */
    @Override
    public void setOriginalCharsetName(String charsetName) {
        originalCharsetName.set(charsetName);
    }

    /**
     * 获得新的编码
     */
    @Override
    public String getNewCharsetName() {
        return newCharsetName.get();
    }

    /**
     * 设置新的编码
     */
    @Override
    public void setNewCharsetName(String charsetName) {
        newCharsetName.set(charsetName);
    }

    @Override
    public boolean hasSchema() {
        // No schema level by default.
        return false;
    }

    /**
     * 添加数据库连接
     *
     * @param connectionName 连接名称
     */
    @Override
    public void addConnection(List<String> addTo, String connectionName, Class<? extends Connection>[] followers) {
        // Adds the name once if this object is an instance of any follower class; break prevents a
        // second entry when several match, and an empty followers array adds nothing.
        for (Class follower : followers) {
            if (StableUtils.objectInstanceOf(this, follower)) {
                addTo.add(connectionName);
                break;
            }
        }
    }

    /**
     * 获取创建者
     *
     * @return 创建者
     */
    @Override
    public String getCreator() {
        return this.creator.get();
    }

    /**
     * 设置创建者
     *
     * @param creator 创建者
     */
    @Override
    public void setCreator(String creator) {
        this.creator.set(creator);
    }

    /**
     * 返回测试连接的提示信息
     */
    @Override
    public String connectMessage(boolean success) {
        if (success) {
            // Localized success or failure text with "!" appended.
            return InterProviderFactory.getProvider().getLocText("Fine-Core_Datasource_Connection_Successfully") + "!";
        } else {
            return InterProviderFactory.getProvider().getLocText("Fine-Design_Database_Connection_Failed") + "!";
        }
    }


    @Override
    public java.sql.Connection createConnection() throws Exception {
        return IGNORE;
    }

    /**
     * 是否相等
     *
     * @param ob 对象
     * @return 是则返回true
     */
    public boolean equals(Object ob) {
        // Equality ignores creator and subclass fields, so two different subclasses with the same
        // charset names compare equal.
        if (!(ob instanceof AbstractDatabaseConnection)) {
            return false;
        }
        return ComparatorUtils.equals(getOriginalCharsetName(), ((Connection) ob).getOriginalCharsetName()) &&
                ComparatorUtils.equals(getNewCharsetName(), ((Connection) ob).getNewCharsetName());
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only a DatabaseAttr child is read; a missing creator attribute becomes the empty string,
        // not DEFAULT_CREATOR.
        if (reader.isChildNode() && "DatabaseAttr".equals(reader.getTagName())) {
            setOriginalCharsetName(reader.getAttrAsString("originalCharsetName", null));
            setNewCharsetName(reader.getAttrAsString("newCharsetName", null));
            this.setCreator(reader.getAttrAsString("creator", ""));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseAttr");

        if (this.getOriginalCharsetName() != null) {
            writer.attr("originalCharsetName", this.getOriginalCharsetName());
        }
        if (this.getNewCharsetName() != null) {
            writer.attr("newCharsetName", this.getNewCharsetName());
        }
        // Creator is always written, unlike the optional charset attributes.
        writer.attr("creator", this.getCreator());

        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so each holder is replaced by its own clone and the
        // copy's setters write to holders that are not the original's.
        AbstractDatabaseConnection connection = (AbstractDatabaseConnection) super.clone();
        connection.newCharsetName = (Conf<String>) newCharsetName.clone();
        connection.originalCharsetName = (Conf<String>) originalCharsetName.clone();
        connection.creator = (Conf<String>) creator.clone();
        return connection;
    }

    @Override
    public String feature() {
        // Empty feature string and empty summary by default, whatever filter is passed.
        return "";
    }

    @Override
    public String[] summary(String... filter) {
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Always throws.
        throw new UnsupportedOperationException();
    }
}
