/*
 * Holds the settings of a recursive table data in config holders and turns them into a
 * RecursionDataModel. createDataModel first builds the table data named by originalTableDataName.
 * When that yields TableData.EMPTY_TABLEDATA, it falls back to a DBTableData made from the
 * connection, query and parameters. It then resolves the mark and parent-mark columns to indexes
 * and wraps the resulting model. readXML and writeXML persist the settings under matching tags,
 * while equals, clone and getDataCacheKey each cover their own subset of the holders.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.javax.annotation.Nonnull;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 递归数据集，根据标记字段和父标记字段构建层级数据。
 */
public class RecursionTableData extends AbstractTableDataSourceDependent {
    private Conf<String> originalTableDataName = Holders.simple(StringUtils.EMPTY);
    /**
     * Mark column as text, either a column name or a decimal index; a non-empty markFieldName
     * takes priority over it in createDataModel.
     */
    private Conf<String> markField = Holders.simple(StringUtils.EMPTY);
    private Conf<String> markFieldName = Holders.simple(StringUtils.EMPTY);
    /**
     * Parent-mark column, resolved like markField; when it resolves to -1, the data model derives
     * parents itself through its auto parent builder.
     */
    private Conf<String> parentmarkField = Holders.simple(StringUtils.EMPTY);
    private Conf<String> parentmarkFieldName = Holders.simple(StringUtils.EMPTY);
    private Conf<String> separator = Holders.simple(",");
    private Conf<Integer> limitGeneration = Holders.simple(-1);
    /**
     * Used only when the named table data is unavailable; a null connection makes that fallback
     * yield TableData.EMPTY_TABLEDATA as well.
     */
    private Conf<Connection> con = Holders.obj(null, Connection.class);
    private Conf<String> query = Holders.simple(StringUtils.EMPTY);
    private XmlColConf<Collection<ParameterProvider>> parameters = XmlHolders.collection(new ArrayList<>(), ParameterProvider.class); //设置参数.

    @Override
    public DataModel createDataModel(Calculator calculator) {
        // 先按选定的数据集创建
        TableData tableData = createTableData(getOriginalTableDataName(), calculator);

        // 如果选定的数据集无效, 则按原始的方式创建
        if (tableData == TableData.EMPTY_TABLEDATA) {
            // Falls back to the connection and query held here, which can itself be
            // TableData.EMPTY_TABLEDATA when no connection is set.
            tableData = initTableDataFromConn();
        }

        DataModel dm = tableData.createDataModel(calculator);

        int markFieldIndex = -1;
        int parentmarkFieldIndex = -1;

        // For each column, a non-empty name field is looked up as a column name; otherwise the
        // plain field is looked up as a name, and only if that finds nothing is it parsed as an
        // index below.
        if (StringUtils.isNotEmpty(markFieldName.get())) {
            markFieldIndex = getIndexByColumnName(dm, markFieldName.get());
        } else {
            markFieldIndex = getIndexByColumnName(dm, markField.get());
        }
        if (StringUtils.isNotEmpty(parentmarkFieldName.get())) {
            parentmarkFieldIndex = getIndexByColumnName(dm, parentmarkFieldName.get());
        } else {
            parentmarkFieldIndex = getIndexByColumnName(dm, parentmarkField.get());
        }


        // This also runs when a non-empty markFieldName matched no column, so markField then acts
        // as the backup. Example: markField "2" matches no column name, lookup gives -1, and
        // parsing gives index 2; markField "ID" with no matching column makes parseInt throw,
        // leaving -1.
        if (markFieldIndex == -1) {
            try {
                markFieldIndex = Integer.parseInt(markField.get());
            } catch (Exception e) {
                markFieldIndex = -1;
            }
        }
        // With an empty parentmarkField and no column whose name equals it, both steps fail and
        // leave -1, which RecursionDataModel treats as a request to compute parents from the mark
        // column.
        if (parentmarkFieldIndex == -1) {
            try {
                parentmarkFieldIndex = Integer.parseInt(parentmarkField.get());
            } catch (Exception e) {
                parentmarkFieldIndex = -1;
            }
        }
        return new RecursionDataModel(dm, markFieldIndex, parentmarkFieldIndex);
    }

    @Override
    public DataModel createDataModel(Calculator calculator, String tn) {
        // The table name argument is ignored; this and the int overload build the same model as
        // the single-argument form.
        return createDataModel(calculator);
    }

    @Override
    public DataModel createDataModel(Calculator calculator, int tn) {
        return createDataModel(calculator);
    }

    /**
     * 根据dm与列名获得列索引
     */
    private int getIndexByColumnName(DataModel dm, String columnName) {
        // Returns the first column whose name equals columnName under ComparatorUtils.equals, and
        // -1 both when none matches and when reading the columns throws, so callers cannot tell
        // the two apart.
        try {
            int columnCount = dm.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                if (ComparatorUtils.equals(dm.getColumnName(i), columnName)) {
                    return i;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * 创建TableData
     * @param tableDataName 表名
     * @return 表对象
     */
    private TableData createTableData(String tableDataName) {
        // Uses a new Calculator from createCalculator, so values held by any caller's calculator
        // do not reach this lookup.
        return createTableData(tableDataName, Calculator.createCalculator());
    }

    /**
     * name
     */
    public String getMarkFieldName() {
        return this.markFieldName.get();
    }

    /**
    * name
     * */
    public String getParentmarkFieldName() {
        return this.parentmarkFieldName.get();
    }

    public void setMarkFieldName(String markFields) {
        this.markFieldName.set(markFields);
    }

    public void setParentmarkFieldName(String parentmarkFields) {
        this.parentmarkFieldName.set(parentmarkFields);
    }

    public int getMarkFieldIndex() {
        // Opposite order to createDataModel: markField is parsed as an index first, and only on
        // failure looked up as a column name in a freshly created data model; markFieldName is not
        // consulted. Example: "3" returns 3 without touching data, while "ID" builds the source
        // model to find the column.
        try {
            return Integer.parseInt(markField.get());
        } catch (Exception e) {
            TableData tableData = createTableData(getOriginalTableDataName());
            if (tableData == TableData.EMPTY_TABLEDATA) {
                tableData = initTableDataFromConn();
            }
            return getIndexByColumnName(tableData.createDataModel(Calculator.createCalculator()), markField.get());
        }
    }

    @Nonnull
    private TableData initTableDataFromConn() {
        // Returns TableData.EMPTY_TABLEDATA instead of null so the @Nonnull contract holds and
        // callers can compare against that constant.
        if (getCon() == null) {
            return TableData.EMPTY_TABLEDATA;
        }

        DBTableData dbTableData = new DBTableData(getCon(), getQuery());
        if (getParameters() != null) {
            // Copies the parameters held here onto the new DBTableData.
            dbTableData.setParameters(getParameters());
        }

        return dbTableData;
    }

    public void setMarkFields(String markFields) {
        this.markField.set(markFields);
    }

    public String getParentmarkFields() {
        return parentmarkField.get();
    }

    public int getParentmarkFieldIndex() {
        // Mirrors getMarkFieldIndex for the parent-mark column, including building a data model
        // when the value is not a number.
        try {
            return Integer.parseInt(parentmarkField.get());
        } catch (Exception e) {
            TableData tableData = createTableData(getOriginalTableDataName());
            if (tableData == TableData.EMPTY_TABLEDATA) {
                tableData = initTableDataFromConn();
            }

            return getIndexByColumnName(tableData.createDataModel(Calculator.createCalculator()), parentmarkField.get());
        }
    }

    public void setParentmarkFields(String parentmarkFields) {
        this.parentmarkField.set(parentmarkFields);
    }

    /**
     * 读取XML
     *
     * @param reader XML读取流。
     */
    public void readXML(XMLableReader reader) {
        // Handles one child element per call; each recognized tag sets its own holder, and other
        // tags are ignored.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("markFields".equals(tag)) {
                this.markField.set(reader.getElementValue());
            }
            if ("parentmarkFields".equals(tag)) {
                this.parentmarkField.set(reader.getElementValue());
            }

            if ("markFieldsName".equals(tag)) {
                this.markFieldName.set(reader.getElementValue());
            }
            if ("parentmarkFieldsName".equals(tag)) {
                this.parentmarkFieldName.set(reader.getElementValue());
            }
            if ("originalTableDataName".equals(tag)) {
                this.setOriginalTableDataName(reader.getElementValue());
            }
            // A Connection or Database element is read only when it has a class attribute; without
            // one the current connection is kept.
            if (("Connection".equals(tag) || "Database".equals(tag))
                    && reader.getAttrAsString("class", null) != null) {
                this.setCon(TableDataXmlUtils.readXMLConnection(reader));
            }
            if ("Query".equals(tag)) {
                this.setQuery(reader.getElementValue());
            }
            if ("Parameters".equals(tag)) {
                this.setParameters(StableXMLUtils.readParameters(reader));
            }
            if ("limitGeneration".equals(tag)) {
                // The generation limit comes from the value attribute, defaulting to -1 when it is
                // absent.
                this.limitGeneration.set(reader.getAttrAsInt("value", -1));
            }
        }
    }

    /**
     * 写到流中
     *
     * @param writer XML写入流。
     */
    public void writeXML(XMLPrintWriter writer) {
        // Empty fields are skipped, and limitGeneration is written only when positive, so reading
        // it back gives the same defaults.
        if (StringUtils.isNotEmpty(markField.get())) {
            // These tag names must match the ones readXML checks, such as markFields for
            // markField, or the value is not restored on reload.
            writer.startTAG("markFields");
            writer.textNode(markField.get());
            writer.end();
        }
        if (StringUtils.isNotEmpty(parentmarkField.get())) {
            writer.startTAG("parentmarkFields");
            writer.textNode(parentmarkField.get());
            writer.end();
        }

        if (StringUtils.isNotEmpty(markFieldName.get())) {
            writer.startTAG("markFieldsName");
            writer.textNode(markFieldName.get());
            writer.end();
        }
        if (StringUtils.isNotEmpty(parentmarkFieldName.get())) {
            writer.startTAG("parentmarkFieldsName");
            writer.textNode(parentmarkFieldName.get());
            writer.end();
        }
        if (StringUtils.isNotEmpty(getOriginalTableDataName())) {
            writer.startTAG("originalTableDataName");
            writer.textNode(getOriginalTableDataName());
            writer.end();
        }
        // Connection and parameters go through shared XML helpers, which readXML reverses with
        // TableDataXmlUtils.readXMLConnection and StableXMLUtils.readParameters.
        TableDataXmlUtils.writeXMLConnection(writer, getCon());
        if (StringUtils.isNotEmpty(query.get())) {
            writer.startTAG("Query").textNode(query.get()).end();
        }
        StableXMLUtils.writeParameters(writer, getParameters());
        if (limitGeneration.get() > 0) {
            writer.startTAG("limitGeneration").attr("value", limitGeneration.get().intValue()).end();
        }
    }

    /**
     * Equals方法
     * paramater object
     * return a boolean
     */
    public boolean equals(Object object) {
        // Compares five holders: mark field, parent mark field, separator, original table data
        // name and generation limit. Two instances that differ only in mark field names,
        // connection, query or parameters are equal here, though getDataCacheKey still separates
        // those differing in names, connection or query.
        return this == object || (object instanceof RecursionTableData
                && ComparatorUtils.equals(((RecursionTableData)object).markField, this.markField)
                && ComparatorUtils.equals(((RecursionTableData)object).parentmarkField, this.parentmarkField)
                && ComparatorUtils.equals(((RecursionTableData)object).separator, this.separator)
                && ComparatorUtils.equals(((RecursionTableData)object).originalTableDataName, this.originalTableDataName)
                && ((RecursionTableData)object).limitGeneration.equals(this.limitGeneration));
    }


    /**
     * 克隆
     *
     * @return 返回克隆对象
     * @throws CloneNotSupportedException 不支持组件抛出的该异常
     */
    public Object clone() throws CloneNotSupportedException {
        // The mark field, separator, generation limit, connection and query holders are cloned so
        // that the copy's setters for them do not change this instance's values.
        RecursionTableData columnRow = (RecursionTableData)super.clone();

        columnRow.markField = (Conf<String>)this.markField.clone();
        columnRow.parentmarkField = (Conf<String>)this.parentmarkField.clone();

        columnRow.separator = (Conf<String>)this.separator.clone();
        columnRow.limitGeneration = (Conf<Integer>)this.limitGeneration.clone();

        columnRow.con = (Conf<Connection>)this.con.clone();
        columnRow.query = (Conf<String>)this.query.clone();


        return columnRow;
    }

    /**
     * 获得数据集参数
     *
     * @param calculator 计算器
     * @return 数据集参数
     */
    @Override
    public ParameterProvider[] getParameters(Calculator calculator) {
        // Reports the parameters of the named original table data, computed with the given
        // calculator, rather than the parameters stored in this instance.
        TableData tableData = createTableData(this.originalTableDataName.get(), calculator);
        return tableData.getParameters(calculator);
    }

    public String getOriginalTableDataName() {
        return originalTableDataName.get();
    }

    public void setOriginalTableDataName(String originalTableDataName) {
        this.originalTableDataName.set(originalTableDataName);
    }

    public Connection getCon() {
        return con.get();
    }

    public void setCon(Connection con) {
        this.con.set(con);
    }

    public String getQuery() {
        return query.get();
    }

    public void setQuery(String query) {
        this.query.set(query);
    }


    /**
     * 得到所有的参数.
     *
     * @return 所有参数
     */
    public ParameterProvider[] getParameters() {
        Collection<ParameterProvider> parameterCol = parameters.get();
        // Copies the stored collection into a new array sized to it, so changing the returned
        // array does not alter the stored parameters.
        return parameterCol.toArray(new ParameterProvider[parameterCol.size()]);
    }

    /**
     * 设置参数.
     *
     * @param parameters 参数
     */
    @Override
    public void setParameters(ParameterProvider[] parameters) {
        this.parameters.set(ArrayUtils.toList(parameters));
    }

    /**
     * 获得缓存key计算依据。
     *
     * @param calculator 计算器
     * @return 缓存key计算依据
     */
    @Override
    public DataCacheKey getDataCacheKey(Calculator calculator) {
        // The key uses the fields compared by equals plus the mark field names, connection and
        // query, so data models built from different sources do not share a cache entry.
        return new RecursionTableDataKey(originalTableDataName.get(), markField.get(),
                parentmarkField.get(), separator.get(), limitGeneration.get(),
                markFieldName.get(), parentmarkFieldName.get(), con.get(), query.get());
    }

    /**
     * Cache key holding the setting values read when getDataCacheKey was called; later setter
     * calls on the table data replace holder values but leave an existing key unchanged, except
     * for changes made inside the shared Connection object.
     */
    private static class RecursionTableDataKey implements DataCacheKey {
        private String originalTableDataName;
        /**
         * These initial values never survive, because the sole constructor assigns every field.
         */
        private String markField = "";
        private String parentmarkField = "";
        private String separator = ",";
        private int limitGeneration = -1;
        private String markFieldName;
        private String parentmarkFieldName;
        private Connection con;
        private String query;

        private RecursionTableDataKey(String originalTableDataName, String markField, String parentmarkField,
                                      String separator, int limitGeneration, String markFieldName,
                                      String parentmarkFieldName, Connection con, String query) {
            this.originalTableDataName = originalTableDataName;
            this.markField = markField;
            this.parentmarkField = parentmarkField;
            this.separator = separator;
            this.limitGeneration = limitGeneration;
            this.markFieldName = markFieldName;
            this.parentmarkFieldName = parentmarkFieldName;
            this.con = con;
            this.query = query;
        }

        @Override
        public boolean equals(Object object) {
            // Compares all nine fields, the connection included, so keys that differ only in
            // connection are distinct even though their hashes match.
            return this == object || (object instanceof RecursionTableDataKey
                    && ComparatorUtils.equals(((RecursionTableDataKey)object).markField, this.markField)
                    && ComparatorUtils.equals(((RecursionTableDataKey)object).parentmarkField, this.parentmarkField)
                    && ComparatorUtils.equals(((RecursionTableDataKey)object).separator, this.separator)
                    && ComparatorUtils.equals(((RecursionTableDataKey)object).originalTableDataName, this.originalTableDataName)
                    && ((RecursionTableDataKey)object).limitGeneration == this.limitGeneration
                    && ComparatorUtils.equals(((RecursionTableDataKey)object).markFieldName, this.markFieldName)
                    && ComparatorUtils.equals(((RecursionTableDataKey)object).parentmarkFieldName, this.parentmarkFieldName)
                    && ComparatorUtils.equals(((RecursionTableDataKey)object).con, this.con)
                    && ComparatorUtils.equals(((RecursionTableDataKey)object).query, this.query));
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier hash over the fields that equals compares except the
            // connection, with nulls counted as 0.
            int result = originalTableDataName != null ? originalTableDataName.hashCode() : 0;
            result = 31 * result + (markField != null ? markField.hashCode() : 0);
            result = 31 * result + (parentmarkField != null ? parentmarkField.hashCode() : 0);
            result = 31 * result + (separator != null ? separator.hashCode() : 0);
            // The generation limit is added as is. Example: with every string null and
            // limitGeneration -1, the result is -1 here, then -31, -961 and finally -29791.
            // Leaving out the connection still keeps equal keys at equal hashes, since equal keys
            // agree on every field hashed.
            result = 31 * result + limitGeneration;
            result = 31 * result + (markFieldName != null ? markFieldName.hashCode() : 0);
            result = 31 * result + (parentmarkFieldName != null ? parentmarkFieldName.hashCode() : 0);
            result = 31 * result + (query != null ? query.hashCode() : 0);
            return result;
        }
    }
}
