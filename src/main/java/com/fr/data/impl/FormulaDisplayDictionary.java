/*
 * Builds a dictionary of key/value pairs from the rows of a table supplied by the subclass through
 * asTableData. It reads one key column and one value column, each chosen by index or, when the
 * index is -1, by name. Full listings are built once per cache key and stored in a lazily created
 * concurrent map. The default createCacheKey returns one shared constant, so unless a subclass
 * overrides it every calculator sees the same cached list until reset clears it, while ranged
 * listings bypass the cache. An optional formula can replace each value, and the column settings,
 * formula and condition are stored as XML.
 */
package com.fr.data.impl;

import com.fr.base.DsDynamicParamsKey;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.operator.DataOperator;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于显示的数据字典，和FormulaDictionary的区别在于，它的key和value列是从数据集中获得，
 * 也就是它的内容是一个数据集，而不是通过公式生成
 */
public abstract class FormulaDisplayDictionary implements Dictionary {

    /**
     * 相当于SQL中的where语句
     */
    protected Condition condition;

    /**
     * 用于标识用哪一列来做主键的字段
     */
    protected int keyColumnIndex;
    /**
     * 用于标识主键的字段名
     */
    protected String keyColumnName;
    /**
     * 对应的字段名
     */
    protected String valueColumnName;
    /**
     * 用于标识用哪一列来做对应的字段
     */
    protected int valueColumnIndex;
    /**
     * 计算的公式
     */
    protected FormulaProvider formula;

    /**
     * Created on first use by getCacheMap. It is volatile so that double-checked creation
     * publishes a fully built map to other threads, and transient so a deserialized copy starts
     * without cached rows.
     */
    private transient volatile Map<DataCacheKey, List> cacheMap;

    private Map<DataCacheKey, List> getCacheMap() {
        if (cacheMap == null) {
            synchronized (this) {
                if (cacheMap == null) {
                    cacheMap = new ConcurrentHashMap<DataCacheKey, List>();
                }
            }
        }
        return cacheMap;
    }

    /**
     * Identity equality makes this constant match only itself, so the default createCacheKey puts
     * every calculator into one cache slot.
     */
    private static final DataCacheKey KEY = new DataCacheKey() {
        public boolean equals(Object o) {
            return this == o;
        }
    };

    /**
     * Subclasses can return keys that depend on the calculator, so that calculators with unequal
     * keys get separately built lists while equal keys share one list.
     */
    protected DataCacheKey createCacheKey(Calculator calculator) {
        return KEY;
    }

    /**
     * 返回主键列索引值
     *
     * @return 主键列索引值
     */
    public int getKeyColumnIndex() {
        return keyColumnIndex;
    }

    /**
     * 设置主键列索引值
     *
     * @param keyColumn 主键列索引值
     */
    public void setKeyColumnIndex(int keyColumn) {
        this.keyColumnIndex = keyColumn;
    }

    /**
     * 返回值所在的列索引值
     *
     * @return 值所在的列索引值
     */
    public int getValueColumnIndex() {
        return valueColumnIndex;
    }

    /**
     * 设置值所在的列索引值
     *
     * @param valueColumn 值所在的列索引值
     */
    public void setValueColumnIndex(int valueColumn) {
        this.valueColumnIndex = valueColumn;
    }

    /**
     * 返回主键的字段名
     *
     * @return 主键的字段名
     */
    public String getKeyColumnName() {
        return keyColumnName;
    }

    /**
     * 设置主键的字段名
     *
     * @param keyColumnName 主键的字段名
     */
    public void setKeyColumnName(String keyColumnName) {
        this.keyColumnName = keyColumnName;
    }

    /**
     * 返回key对应的字段名
     *
     * @return key对应的字段名
     */
    public String getValueColumnName() {
        return valueColumnName;
    }

    /**
     * 设置key对应的字段名
     *
     * @param valueColumnName key对应的字段名
     */
    public void setValueColumnName(String valueColumnName) {
        this.valueColumnName = valueColumnName;

    }

    /**
     * 返回可标识的公式内容对象
     *
     * @return 公式
     */
    public FormulaProvider getFormula() {
        return formula;
    }

    /**
     * 设置可标识的公式内容对象
     *
     * @param formula 公式
     */
    public void setFormula(FormulaProvider formula) {
        this.formula = formula;
    }

    /**
     * 返回筛选条件
     *
     * @return 筛选条件
     */
    public Condition getCondition() {
        return this.condition;
    }

    /**
     * 设置筛选条件
     *
     * @param cons 筛选条件
     */
    public void setCondition(Condition cons) {
        this.condition = cons;
    }

    /**
     * 返回字典对应的依赖
     *
     * @param pp 计算器
     * @return 依赖
     */
    public String[] dependence(CalculatorProvider pp) {
        // Only the filter condition contributes dependencies; the key and value columns and the
        // formula add none here.
        if (condition != null) {
            return condition.dependence(pp);
        } else {
            return new String[0];
        }
    }

    /**
     * 返回存放key和value的对象
     *
     * @param key  主键
     * @param calc 计算器
     * @return Object
     */
    public Object get(Object key, Calculator calc) {
        // Linear scan of the full cached list: the first entry whose key equals the argument
        // supplies its value. Null is returned both when nothing matches and when the matching
        // value is itself null.
        List kvs = createKVS(calc);
        int size = kvs.size();
        for (int i = 0; i < size; i++) {
            MV mv = (MV) kvs.get(i);
            if (ComparatorUtils.equals(mv.getModel(), key)) {
                return mv.getView();
            }
        }
        return null;
    }


    /**
     * 返回key和value对象的迭代器
     *
     * @param calc 计算器
     * @return key和value对象的迭代器
     */
    public Iterator entrys(Calculator calc) {
        // Iterates the cached full list, building it on first use for the calculator's cache key.
        return new EntryIterator(createKVS(calc));
    }

    /**
     * 从startRow到endRow读取字典
     *
     * @param startRow 开始行
     * @param endRow 结束行
     * @param calc 计算器
     * @return key和value对象的迭代器
     */
    public Iterator entrys(Calculator calc, int startRow, int endRow) {
        // Iterates a list read fresh for the given row range.
        return new EntryIterator(createKVS(calc, startRow, endRow));
    }

    /**
     * Walks the list it was given at construction; remove is a no-op, so lists cannot be altered
     * through it.
     */
    private class EntryIterator implements Iterator {
        private int next = 0;
        private List kvs;

        private EntryIterator(List kvs) {
            this.kvs = kvs;
        }

        public boolean hasNext() {
            return next < kvs.size();
        }

        public Object next() {
            return kvs.get(next++);
        }

        public void remove() {

        }
    }

    private List createKVS(Calculator calc) {
        // A lock-free get comes first; the second get under the map's lock ensures only one thread
        // builds the list for a key, while threads that waited reuse the stored result.
        DataCacheKey key = createCacheKey(calc);
        List dkvs = getCacheMap().get(key);
        if (dkvs == null) {
            synchronized (getCacheMap()) {
                dkvs = getCacheMap().get(key);
                if (dkvs == null) {
                    DataModel dm;
                    TableData tableData = asTableData(calc);
                    // A missing table is cached as an empty list, so later calls for the same key
                    // skip asTableData until reset.
                    if (tableData == null) {
                        dkvs = Collections.EMPTY_LIST;
                        getCacheMap().put(key, dkvs);
                        return dkvs;
                    }
                    dkvs = new ArrayList();

                    // Records whether this method created the model and so must release it; a
                    // model obtained from createDynamicModel is not released here.
                    boolean releaseGenerated = false;
                    dm = null;
                    if (tableData instanceof NameTableData) {
                        dm = createDynamicModel(calc, tableData);
                    }

                    // Falls back to a preview model when the table is not a NameTableData or no
                    // live model was obtained, for example because calc is null.
                    if (dm == null) {
                        try {
                            releaseGenerated = true;
                            dm = createDataModel(calc, tableData);
                        } catch (Exception exp) {
                            FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
                        }
                    }


                    // An empty model keeps the copy loop below uniform when both ways of getting
                    // rows failed.
                    if (dm == null) {
                        dm = DataModel.EMPTY_DATAMODEL;
                    }

                    try {
                        // Each row becomes one MV through createMV. If reading throws, the loop
                        // stops and the rows already added are still cached for this key.
                        int rowCount = dm.getRowCount();
                        for (int i = 0; i < rowCount; i++) {
                            MV mv = createMV(dm, i, calc);
                            dkvs.add(mv);
                        }
                    } catch (TableDataException exp) {

                        FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
                    }

                    if (releaseGenerated) {
                        try {
                            dm.release();
                        } catch (Exception exp) {
                            FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
                        }
                    }
                    getCacheMap().put(key, dkvs);
                }
                return dkvs;
            }
        } else {
            return dkvs;
        }
    }

    /**
     * 生成实时数据集
     *
     * @param calc 计算器
     * @param td TableData
     * @return DataModel
     */
    private DataModel createDynamicModel(Calculator calc, TableData td) {
        DataModel dm = null;
        if (calc == null) {
            // This path needs a calculator to push the parameter namespace, so without one no
            // shared model is returned and the caller builds a data model instead.
            return null;
        }
        // Parameter values are visible as a namespace only while the shared model is looked up,
        // and the lookup string is built from the table name together with the same parameter map.
        Map parameterMap = getParameterMap4Preview(calc, td);
        ParameterMapNameSpace newNS = ParameterMapNameSpace.create(parameterMap);
        calc.pushNameSpace(newNS);
        dm = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calc, new DsDynamicParamsKey(((NameTableData) td).getName(), parameterMap).toString());
        calc.removeNameSpace(newNS);
        return dm;
    }


    /**
     * 创建数据前先预览表数据
     *
     * @param td   表数据
     * @param calc 计算器
     * @return 数据模型
     */
    private DataModel createDataModel(Calculator calc, TableData td) {
        // Previews the whole table with the evaluated parameters; a failed preview is logged and
        // the empty table's model is returned instead.
        Map parameterMap = getParameterMap4Preview(calc, td);
        TableData data_source = null;
        try {
            data_source = DataOperator.getInstance().previewTableData(td, parameterMap, -1);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            data_source = TableData.EMPTY_TABLEDATA;
        }
        return data_source.createDataModel(null);
    }

    private List createKVS(Calculator calc, int startRow, int endRow) {
        // The ranged rows are read on each call and are not stored in the shared cache, so they
        // never stand in for a full lookup or another range.
        List dkvs = null;
        if (dkvs == null) {
            // Holds the cache map's lock although nothing is stored there, so a ranged read never
            // runs at the same time as a full build or a reset on this dictionary.
            synchronized (getCacheMap()) {
                if (dkvs == null) {
                    DataModel dm;
                    TableData tableData = asTableData(calc);
                    if (tableData == null) {
                        dkvs = Collections.EMPTY_LIST;
                        return dkvs;
                    }
                    dkvs = new ArrayList();

                    // Passes the row bounds and the key and value columns, both by name and by
                    // index, to the preview; a failed preview is logged and replaced by the empty
                    // table.
                    Map parameterMap = getParameterMap4Preview(calc, tableData);
                    TableData data_source = null;
                    try {
                        data_source = DataOperator.getInstance().previewTableData(tableData, parameterMap,
                                startRow, endRow,
                                new String[]{this.keyColumnName, this.valueColumnName},
                                new int[]{this.keyColumnIndex, this.valueColumnIndex});
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        data_source = TableData.EMPTY_TABLEDATA;
                    }
                    dm = data_source.createDataModel(null);

                    try {
                        int rowCount = dm.getRowCount();
                        for (int i = 0; i < rowCount; i++) {
                            MV mv = createMV(dm, i, calc);
                            dkvs.add(mv);
                        }
                    } catch (TableDataException exp) {

                        FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
                    }
                    // This model is always created in this method, so it is always released once
                    // the rows are copied.
                    try {
                        dm.release();
                    } catch (Exception exp) {
                        FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
                    }
                }
                return dkvs;
            }
        } else {
            return dkvs;
        }
    }


    private Map getParameterMap4Preview(Calculator calc, TableData td) {
        // Without a calculator no parameters are evaluated and the table is read with an empty
        // map. Otherwise every parameter the table declares gets an entry, even when its value
        // ends up null.
        Map parameterMap = new HashMap();
        if (calc == null) {
            return parameterMap;
        }

        ParameterProvider[] pps = td.getParameters(calc);

        int length = ArrayUtils.getLength(pps);
        for (int i = 0; i < length; i++) {
            ParameterProvider p = pps[i];

            Object value = evalParaValue(calc, parameterMap, p);

            parameterMap.put(p.getName(), value);
        }
        return parameterMap;
    }

    /**
     * Prefers the value the calculator already has under the parameter's name. When that is null
     * or Primitive.NULL, the parameter's own value is used, and a formula value is evaluated
     * first. If evaluation throws, the parameter's own value is returned as it is, without
     * evaluating it even when it is a formula.
     */
    private Object evalParaValue(Calculator calc, Map parameterMap, ParameterProvider p) {
        try {
            Object obj = calc.evalValue(p.getName());
            if (obj == null || obj == Primitive.NULL) {
                obj = p.getValue();
                if (!(obj instanceof FormulaProvider)) {
                    return obj;
                }
                return calc.eval((FormulaProvider) obj);
            }
            return obj;
        } catch (UtilEvalError e) {
            return p.getValue();
        }
    }


    /**
     * 将字典转换为TableData数据
     *
     * @param calc 计算器
     * @return 表数据
     */
    protected abstract TableData asTableData(Calculator calc);

    /**
     * 将当前行的值转换为Map.Entry中的Key,Value
     *
     * @param dm     数据模型
     * @param pos    位置
     * @param calc 计算器
     * @return 将当前行的值转换 Map.Entry
     * @throws TableDataException 数据异常
     */
    protected Dictionary.MV createMV(DataModel dm, int pos, Calculator calc) throws TableDataException {
        int cCnt = dm.getColumnCount();
        HashMap hm = new HashMap();
        for (int i = 0; i < cCnt; i++) {
            hm.put(dm.getColumnName(i), new Integer(i));
        }
        // Key and value are read from the configured columns of this row, with each column
        // resolved by name when its stored index is -1.
        Object model = dm.getValueAt(pos, this.getKeyColumnIndex(dm));
        Object view = dm.getValueAt(pos, this.getValueColumnIndex(dm));
        // With a display formula, the row's key is bound to the name $$$ in the calculator and the
        // formula's result replaces the value column; if evaluation fails the column value is
        // kept. A null calculator is replaced by a fresh one for this row.
        if (this.getFormula() != null) {
            if (calc == null) {
                calc = Calculator.createCalculator();
            }
            calc.set("$$$", model);
            try {
                view = calc.evalValue(this.getFormula());
            } catch (UtilEvalError e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return new Dictionary.MV(model, view);
    }

    /**
     * 通过列名返回对应的列号
     *
     * @param dataModel 数据模型
     * @param columnName  列名
     * @return 列号
     */
    public int getDataModelColumnIndex(DataModel dataModel, String columnName) {
        // Maps an Integer.MIN_VALUE result and any lookup exception to -1.
        try {
            int columnIndex = dataModel.getColumnIndex(columnName);
            return columnIndex == Integer.MIN_VALUE ? -1 : columnIndex;
        } catch (TableDataException e) {
            return -1;
        }
    }

    /**
     * 返回键所对应的列号
     *
     * @param dataModel 数据模型
     * @return 键所对应的列号
     */
    public int getKeyColumnIndex(DataModel dataModel) {
        // An index of -1 means the column is chosen by name. Example: ki -1 with key name ID looks
        // up ID in the model, and a name the model lacks gives -1 again. Any other index is used
        // directly, even when a name is also set.
        int kci =getKeyColumnIndex();
        if (kci == -1) {
            kci = getDataModelColumnIndex(dataModel,getKeyColumnName());
        }
        return kci;
    }

    /**
     * 返回值所对应的列号
     *
     * @param dataModel 数据模型
     * @return 值所对应的列号
     */
    public int getValueColumnIndex(DataModel dataModel) {
        // Same rule for the value column: -1 switches to lookup by valueColumnName.
        int vci = getValueColumnIndex();
        if (vci == -1) {
            vci = getDataModelColumnIndex(dataModel, getValueColumnName());
        }
        return vci;
    }

    /**
     * Adds no relations for this dictionary.
     */
    public void analyzeCorrelative(CalculatorProvider pp, ExTool tool, ColumnRow cr) {
    }

    public void reset() {
        // getCacheMap creates the map if needed, so the field is non-null here. Clearing under the
        // builders' lock means the cache cannot be emptied while a list is being built and stored.
        synchronized (getCacheMap()) {
            this.cacheMap.clear();
        }
    }

    public void readXML(XMLableReader reader) {
        // Missing attributes default to index -1 and empty names, so a column written only by name
        // reads back with index -1 and is resolved by name. A formula attribute becomes a Formula
        // object, and a nested Condition child replaces the condition.
        if (reader.isChildNode()) {
            if ("FormulaDictAttr".equals(reader.getTagName())) {
                this.setKeyColumnIndex(reader.getAttrAsInt("ki", -1));
                this.setValueColumnIndex(reader.getAttrAsInt("vi", -1));
                this.setKeyColumnName(reader.getAttrAsString("kiName", ""));
                this.setValueColumnName(reader.getAttrAsString("viName", ""));
                String formula = null;
                if ((formula = reader.getAttrAsString("formula", null)) != null) {
                    FormulaProvider fm = (FormulaProvider) StableFactory.createXmlObject("Formula");
                    fm.setContent(formula);
                    this.setFormula(fm);
                }
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("Condition".equals(reader.getTagName())) {
                                condition = TableDataXmlUtils.readCondition(reader);
                            }
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        int kci = this.getKeyColumnIndex();
        String kciName = this.getKeyColumnName();
        int vci = this.getValueColumnIndex();
        String vciName = this.getValueColumnName();
        // Only one form of each column is written: the name if it is set, otherwise the index.
        // When a formula is present, it is written alongside the value column.
        if (StringUtils.isNotEmpty(kciName)) {
            writer.startTAG("FormulaDictAttr").attr("kiName", kciName);
        } else {
            writer.startTAG("FormulaDictAttr").attr("ki", kci);
        }
        // The formula and column attributes all go on the one FormulaDictAttr tag that readXML
        // reads. Example: ki 2 with key name ID is written only as kiName and reads back as ki -1
        // plus ID.
        if (formula != null) {
            writer.attr("formula", this.getFormula().getContent());
        }
        if (StringUtils.isNotEmpty(vciName)) {
            writer.attr("viName", vciName);
        } else {
            writer.attr("vi", vci);
        }
        if (condition != null) {
            TableDataXmlUtils.writeXMLCondition(writer, condition);
        }

        writer.end();
    }

    /**
     * 相等比较
     *
     * @param obj 对象
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        // Compares both columns by index and by name, along with the formula and the condition;
        // cached rows are ignored, so dictionaries holding different caches can still be equal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FormulaDisplayDictionary)) {
            return false;
        }
        return this.getKeyColumnIndex() == ((FormulaDisplayDictionary) obj).getKeyColumnIndex()
                && this.getValueColumnIndex() == ((FormulaDisplayDictionary) obj).getValueColumnIndex()
                && ComparatorUtils.equals(this.formula, ((FormulaDisplayDictionary) obj).getFormula())
                && this.keyColumnIndex == ((FormulaDisplayDictionary) obj).keyColumnIndex
                && this.valueColumnIndex == ((FormulaDisplayDictionary) obj).valueColumnIndex
                && ComparatorUtils.equals(this.keyColumnName, ((FormulaDisplayDictionary) obj).keyColumnName)
                && ComparatorUtils.equals(this.valueColumnName, ((FormulaDisplayDictionary) obj).valueColumnName)
                && ComparatorUtils.equals(this.condition, ((FormulaDisplayDictionary) obj).condition);
    }

    public String toString() {
        // Shows the formula content, or an empty string when no formula is set.
        return formula == null ? "" : ("formula:" + formula.getContent());
    }

    public Object clone() throws CloneNotSupportedException {
        FormulaDisplayDictionary oddi = (FormulaDisplayDictionary) super.clone();

        // The condition is cloned deeply, the formula stays shared with the original, and the
        // clone starts with its own empty cache.
        oddi.condition = this.condition == null ? null : (Condition) this.condition.clone();
        oddi.cacheMap = null;
        return oddi;
    }

}
