/*
 * Holds the settings of a DBCP connection pool, each kept in its own Conf holder created with a
 * default value. The settings are stored as attributes of one DBCPAttr XML element. writeXML
 * leaves out every attribute that equals its default, and readXML puts that same default back when
 * an attribute is missing, so writing and then reading gives back the same values. equals compares
 * the holders pair by pair, and clone gives the copy its own holder objects. toValueListString
 * joins the current values into one comma-separated line.
 */
package com.fr.data.pool;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class DBCPConnectionPoolAttr extends UniqueKey implements XMLReadable, FCloneable, Serializable {

    /**
     * readXML and writeXML repeat 50, 10, 10000, 0, 3 and -1 as literals rather than using these
     * constants, so changing a default means changing every copy, or values at the old default
     * would stop round-tripping.
     */
    private static final int MAX_ACTIVE = 50;//连接池的最大数据库连接数
    private static final int MAX_IDLE = 10;//最大允许的空闲连接数
    private static final int MAX_WAIT = 10000;//最大等待时间
    /**
     * This value is used in three places: the holder default, the readXML fallback and the
     * writeXML omission test. Those three uses must stay in step.
     */
    private static final int MIN_EVICTABLE_IDLE_TIME_MILLIS = 1800000;

    /**
     * Each getter below unboxes the value held by its Conf holder, and each setter stores into
     * that same holder rather than replacing it.
     */
    private Conf<Integer> initialSize = Holders.simple(0);//初始化连接

    private Conf<Integer> maxActive = Holders.simple(MAX_ACTIVE);

    private Conf<Integer> maxIdle = Holders.simple(MAX_IDLE);

    private Conf<Integer> minIdle = Holders.simple(0);

    private Conf<Integer> maxWait = Holders.simple(MAX_WAIT);

    private Conf<String> validationQuery = Holders.simple("");//sql,空代表不变

    /**
     * This flag defaults to true, unlike the other two test flags, which is why writeXML records
     * it only when it is false.
     */
    private Conf<Boolean> testOnBorrow = Holders.simple(true);

    private Conf<Boolean> testOnReturn = Holders.simple(false);

    private Conf<Boolean> testWhileIdle = Holders.simple(false);

    private Conf<Integer> timeBetweenEvictionRunsMillis = Holders.simple(-1);//不启用

    private Conf<Integer> numTestsPerEvictionRun = Holders.simple(3);

    private Conf<Integer> minEvictableIdleTimeMillis = Holders.simple(MIN_EVICTABLE_IDLE_TIME_MILLIS);//30分钟

    public int getInitialSize() {
        return initialSize.get();
    }

    public void setInitialSize(int initialSize) {
        this.initialSize.set(initialSize);
    }

    public int getMaxActive() {
        return maxActive.get();
    }

    public void setMaxActive(int maxActive) {
        this.maxActive.set(maxActive);
    }

    public int getMaxIdle() {
        return maxIdle.get();
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle.set(maxIdle);
    }

    public int getMinIdle() {
        return minIdle.get();
    }

    public void setMinIdle(int minIdle) {
        this.minIdle.set(minIdle);
    }

    public int getMaxWait() {
        return maxWait.get();
    }

    public void setMaxWait(int maxWait) {
        this.maxWait.set(maxWait);
    }

    public String getValidationQuery() {
        return validationQuery.get();
    }

    public void setValidationQuery(String validationQuery) {
        this.validationQuery.set(validationQuery);
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow.get();
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow.set(testOnBorrow);
    }

    public boolean isTestOnReturn() {
        return testOnReturn.get();
    }

    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn.set(testOnReturn);
    }

    public boolean isTestWhileIdle() {
        return testWhileIdle.get();
    }

    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle.set(testWhileIdle);
    }

    public int getTimeBetweenEvictionRunsMillis() {
        return timeBetweenEvictionRunsMillis.get();
    }

    public void setTimeBetweenEvictionRunsMillis(int timeBetweenEvictionRunsMillis) {
        this.timeBetweenEvictionRunsMillis.set(timeBetweenEvictionRunsMillis);
    }

    public int getNumTestsPerEvictionRun() {
        return numTestsPerEvictionRun.get();
    }

    public void setNumTestsPerEvictionRun(int numTestsPerEvictionRun) {
        this.numTestsPerEvictionRun.set(numTestsPerEvictionRun);
    }

    public int getMinEvictableIdleTimeMillis() {
        return minEvictableIdleTimeMillis.get();
    }

    public void setMinEvictableIdleTimeMillis(int minEvictableIdleTimeMillis) {
        this.minEvictableIdleTimeMillis.set(minEvictableIdleTimeMillis);
    }

    /**
     * Joins the twelve current values with commas in a fixed order that differs from the field
     * order. maxWait comes before minIdle, and the line ends with minEvictableIdleTimeMillis,
     * numTestsPerEvictionRun and timeBetweenEvictionRunsMillis. With all defaults the result is
     * 0,50,10,10000,0,,true,false,false,1800000,3,-1, where the empty query leaves two adjacent
     * commas.
     */
    public String toValueListString() {
        return initialSize.get() + "," + maxActive.get() + "," + maxIdle.get() + "," + maxWait.get() + "," +
                minIdle.get() + "," + validationQuery.get() + "," + testOnBorrow.get() + "," + testOnReturn.get() + "," +
                testWhileIdle.get() + "," + minEvictableIdleTimeMillis.get() + "," + numTestsPerEvictionRun.get() +
                "," + timeBetweenEvictionRunsMillis.get();
    }

    /**
     * Acts only on a child node tagged DBCPAttr and ignores any other tag. Every setter is called,
     * using the default for any missing attribute, so reading replaces all twelve settings rather
     * than only the ones present in the XML.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DBCPAttr".equals(tagName)) {
                this.setInitialSize(reader.getAttrAsInt("initialSize", 0));
                this.setMaxActive(reader.getAttrAsInt("maxActive", 50));
                this.setMaxIdle(reader.getAttrAsInt("maxIdle", 10));
                this.setMinIdle(reader.getAttrAsInt("minIdle", 0));
                this.setMaxWait(reader.getAttrAsInt("maxWait", 10000));
                this.setValidationQuery(reader.getAttrAsString("validationQuery", ""));
                this.setTestOnBorrow(reader.getAttrAsBoolean("testOnBorrow", true));
                this.setTestOnReturn(reader.getAttrAsBoolean("testOnReturn", false));
                this.setTestWhileIdle(reader.getAttrAsBoolean("testWhileIdle", false));
                this.setTimeBetweenEvictionRunsMillis(reader.getAttrAsInt("timeBetweenEvictionRunsMillis", -1));
                this.setNumTestsPerEvictionRun(reader.getAttrAsInt("numTestsPerEvictionRun", 3));
                this.setMinEvictableIdleTimeMillis(reader.getAttrAsInt("minEvictableIdleTimeMillis", MIN_EVICTABLE_IDLE_TIME_MILLIS));
            }
        }
    }

    /**
     * Writes one DBCPAttr element that carries only the attributes differing from their defaults.
     * For example, a pool with maxActive 80 and every other setting at its default is written with
     * a single maxActive attribute.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DBCPAttr");
        if (this.getInitialSize() != 0) {
            writer.attr("initialSize", this.getInitialSize());
        }
        if (this.getMaxActive() != 50) {
            writer.attr("maxActive", this.getMaxActive());
        }
        if (this.getMaxIdle() != 10) {
            writer.attr("maxIdle", this.getMaxIdle());
        }
        if (this.getMinIdle() != 0) {
            writer.attr("minIdle", this.getMinIdle());
        }
        if (this.getMaxWait() != 10000) {
            writer.attr("maxWait", this.getMaxWait());
        }
        // Blank queries are not written, so a query made only of spaces is read back by readXML as
        // the empty string.
        String validationQuery = this.getValidationQuery();
        if (StringUtils.isNotBlank(validationQuery)) {
            writer.attr("validationQuery", this.getValidationQuery());
        }
        // Flags are written only when they differ from their default: testOnBorrow when false, and
        // testOnReturn and testWhileIdle when true.
        boolean testOnBorrow = this.isTestOnBorrow();
        if (!testOnBorrow) {
            writer.attr("testOnBorrow", this.isTestOnBorrow());
        }
        boolean testOnReturn = this.isTestOnReturn();
        if (testOnReturn) {
            writer.attr("testOnReturn", this.isTestOnReturn());
        }
        boolean testWhileIdle = this.isTestWhileIdle();
        if (testWhileIdle) {
            writer.attr("testWhileIdle", this.isTestWhileIdle());
        }
        if (this.getTimeBetweenEvictionRunsMillis() != -1) {
            writer.attr("timeBetweenEvictionRunsMillis", this.getTimeBetweenEvictionRunsMillis());
        }
        if (this.getNumTestsPerEvictionRun() != 3) {
            writer.attr("numTestsPerEvictionRun", this.getNumTestsPerEvictionRun());
        }
        if (this.getMinEvictableIdleTimeMillis() != MIN_EVICTABLE_IDLE_TIME_MILLIS) {
            writer.attr("minEvictableIdleTimeMillis", this.getMinEvictableIdleTimeMillis());
        }
        // Closes the DBCPAttr element opened by startTAG, so every attribute must be added before
        // this call.
        writer.end();
    }

    /**
     * Any object that is not a DBCPConnectionPoolAttr, null included, is unequal. Otherwise all
     * twelve holder pairs are compared with ComparatorUtils, and no superclass equals is
     * consulted.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DBCPConnectionPoolAttr)) {
            return false;
        }
        DBCPConnectionPoolAttr attr = (DBCPConnectionPoolAttr) obj;
        return ComparatorUtils.equals(this.initialSize, attr.initialSize) && ComparatorUtils.equals(this.maxActive, attr.maxActive) &&
                ComparatorUtils.equals(this.maxIdle, attr.maxIdle) && ComparatorUtils.equals(this.maxWait, attr.maxWait) && ComparatorUtils.equals(this.minEvictableIdleTimeMillis, attr.minEvictableIdleTimeMillis) && ComparatorUtils.equals(this.minIdle, attr.minIdle) &&
                ComparatorUtils.equals(this.numTestsPerEvictionRun, attr.numTestsPerEvictionRun) && ComparatorUtils.equals(this.testOnBorrow, attr.testOnBorrow) && ComparatorUtils.equals(this.testOnReturn, attr.testOnReturn) && ComparatorUtils.equals(this.testWhileIdle, attr.testWhileIdle) && ComparatorUtils.equals(this.timeBetweenEvictionRunsMillis, attr.timeBetweenEvictionRunsMillis) &&
                ComparatorUtils.equals(this.validationQuery, attr.validationQuery);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so each holder below is replaced by its own clone.
        // Without this step the copy and the source would share holders, and a setter called on
        // one would change both.
        DBCPConnectionPoolAttr attr = (DBCPConnectionPoolAttr) super.clone();
        attr.initialSize = (Conf<Integer>) this.initialSize.clone();
        attr.maxActive = (Conf<Integer>) this.maxActive.clone();
        attr.maxIdle = (Conf<Integer>) this.maxIdle.clone();
        attr.maxWait = (Conf<Integer>) this.maxWait.clone();
        attr.minEvictableIdleTimeMillis = (Conf<Integer>) this.minEvictableIdleTimeMillis.clone();
        attr.minIdle = (Conf<Integer>) this.minIdle.clone();
        attr.numTestsPerEvictionRun = (Conf<Integer>) this.numTestsPerEvictionRun.clone();
        attr.testOnBorrow = (Conf<Boolean>) this.testOnBorrow.clone();
        attr.testOnReturn = (Conf<Boolean>) this.testOnReturn.clone();
        attr.testWhileIdle = (Conf<Boolean>) this.testWhileIdle.clone();
        attr.timeBetweenEvictionRunsMillis = (Conf<Integer>) this.timeBetweenEvictionRunsMillis.clone();
        attr.validationQuery = (Conf<String>) this.validationQuery.clone();

        return attr;
    }
}
