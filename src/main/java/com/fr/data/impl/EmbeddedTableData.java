/*
 * Keeps a small table in memory as configuration holders: column names, column classes and a
 * RowDataWrapper of row lists. It lets an editor add, insert, retype and remove columns and rows,
 * and it saves and loads the table as XML. Each editing method takes the holder's current wrapper
 * and changes its row lists in place. It then gives the wrapper the current column class list and
 * stores it back into the rowData holder, so the names, the classes and every row keep the same
 * width. embedify copies any other TableData into such a table through one DataModel, and the
 * column classes are inferred from the values read. createDataModel returns one cached inner model
 * whose reads go back to this object's current lists.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.ColConf;
import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.impl.storeproc.MemCachedProcedureDataModel;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginManager;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.DSModifyProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 报表内置数据集
 *
 */
public class EmbeddedTableData extends AbstractParameterTableData implements XMLable {

    /**
     * Placeholder text that filterDataType writes over any cell whose value is exactly of the
     * filtered class.
     */
    private final static String BINARYOBJECT = "binary object cannot be previewed";
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2974039836068979294L;
    /**
     * 缓存的DataModel
     */
    private transient DataModel dataModel = null;
    /**
     * Column names in order; position i here matches position i in columnClassList and in every
     * row list, and getColumnCount is taken from this list alone.
     */
    private ColConf<Collection<String>> columnNameList = Holders.collection(new ArrayList<String>(), String.class);
    /**
     * Column classes, kept parallel to columnNameList; after each edit they are also handed to the
     * RowDataWrapper, and they are set on it before row XML is read.
     */
    private ColConf<Collection<Class>> columnClassList = Holders.collection(new ArrayList<Class>(), Class.class);
    /**
     * Holds the rows: a List of rows, each row a List of cell values indexed by column.
     */
    private Conf<RowDataWrapper> rowData = XmlHolders.obj(new RowDataWrapper(), RowDataWrapper.class);
    /**
     * Data set name, written as DSName and passed on to MemCachedProcedureDataModel.
     */
    private Conf<String> dsName = Holders.simple("");
    /**
     * Maps a Class to the text written in ColumnTypes, and classForName reverses it. For a class
     * loaded by a plugin whose context is found, the text is the class name plus ";" and the
     * plugin id, e.g. "a.B;pid". Any other class gives its plain name, and a null or non-Class
     * entry maps to null.
     */
    protected static final Mapper CLASS2NAME = new Mapper() {

        @Override
        public Object map(int index, Object e, List context) {
            if (e == null) {
                return null;
            } else if (e instanceof Class) {
                Class clazz = (Class) e;
                if (PluginManager.isLoadByPlugin(clazz)) {
                    PluginContext context1 = PluginManager.getContext(clazz.getClassLoader());
                    if (context1 != null) {
                        //保证插件加载的类能找到相应的类加载器
                        return clazz.getName() + ";" + context1.getID();
                    }
                }
                return clazz.getName();
            } else {
                return null;
            }
        }
    };


    /**
     * The getters return the holders themselves, so callers work on the live configuration and not
     * on a copy.
     */
    public ColConf<Collection<String>> getColumnNameList() {
        return columnNameList;
    }

    public ColConf<Collection<Class>> getColumnClassList() {
        return columnClassList;
    }

    public Conf<String> getDsName() {
        return dsName;
    }

    public Conf<RowDataWrapper> getRowDataConf() {
        return rowData;
    }

    /**
     * 添加列
     *
     * @param columnName name
     * @param clz        class
     */
    public void addColumn(String columnName, Class clz) {
        // Appends the column at the end of both parallel lists, then pads every existing row with
        // the default for clz, so each row keeps one cell per column.
        columnNameList.add(columnName);
        columnClassList.add(clz);

        RowDataWrapper rowData = getRowDataWrapper();
        List dataList = rowData.getRowData();
        for (int i = 0; i < dataList.size(); i++) {
            Object rowRecords = dataList.get(i);
            ((List) rowRecords).add(getDefaultValueOfClass(clz));
        }

        // Giving the wrapper the new class list and setting the holder again stores the change;
        // every column or row edit below ends with the same two steps.
        rowData.setColumnClassList(columnClassList.get());
        this.rowData.set(rowData);
    }

    /**
     * Returns the holder's current wrapper; the editing methods change its row lists in place
     * before setting it back.
     */
    protected RowDataWrapper getRowDataWrapper() {
        return rowData.get();
    }

    public List<Class> getColumnClass() {
        return (List) columnClassList.get();
    }

    public List getRowData() {
        return getRowDataWrapper().getRowData();
    }

    /**
     * 插入列
     */
    public void insertColumn(String columnName, Class clz, int beforeColumnIndex) {

        // Copies of the lists are edited and then set back. The new column goes at
        // beforeColumnIndex + 1, i.e. after the given column: 0 puts it at position 1, and -1 puts
        // it first.
        List cloneColumnNameList = new ArrayList(columnNameList.get());
        List cloneColumnClassList = new ArrayList(columnClassList.get());

        cloneColumnNameList.add(beforeColumnIndex + 1, columnName);
        cloneColumnClassList.add(beforeColumnIndex + 1, clz);
        columnNameList.set(cloneColumnNameList);
        columnClassList.set(cloneColumnClassList);

        RowDataWrapper rowData = getRowDataWrapper();
        List dataList = rowData.getRowData();
        // Each row gets the default value at the same position, so the cells stay aligned with the
        // names.
        for (int i = 0; i < dataList.size(); i++) {
            Object rowRecords = dataList.get(i);
            ((List) rowRecords).add(beforeColumnIndex + 1, getDefaultValueOfClass(clz));
        }

        rowData.setColumnClassList(cloneColumnClassList);
        this.rowData.set(rowData);
    }

    /**
     * 重新设置列
     */
    public void setColumn(int index, String columnName, Class clz) {
        // An index outside the current columns leaves the table unchanged.
        if (index < 0 || index >= columnNameList.get().size()) {
            return;
        }
        List cloneColumnNameList = new ArrayList(columnNameList.get());
        List cloneColumnClassList = new ArrayList(columnClassList.get());

        cloneColumnNameList.set(index, columnName);
        cloneColumnClassList.set(index, clz);
        columnNameList.set(cloneColumnNameList);
        columnClassList.set(cloneColumnClassList);

        RowDataWrapper rowData = getRowDataWrapper();
        List dataList = rowData.getRowData();
        // Existing non-null cells are converted to the new class through getValueOfClass, and null
        // cells stay null; e.g. the text "3.6" retyped to Integer becomes 4.
        for (int i = 0; i < dataList.size(); i++) {
            List rowRecords = (List) dataList.get(i);
            Object recordValue = rowRecords.get(index);
            if (recordValue != null) {
                rowRecords.set(index, getValueOfClass(recordValue, clz));
            }
        }

        rowData.setColumnClassList(cloneColumnClassList);
        this.rowData.set(rowData);
    }

    /**
     * 删除列
     */
    public void removeColumn(int beforeColumnIndex) {
        // An index outside the current columns leaves the table unchanged.
        if (beforeColumnIndex < 0 || beforeColumnIndex >= columnNameList.get().size()) {
            return;
        }
        List cloneColumnNameList = new ArrayList(columnNameList.get());
        List cloneColumnClassList = new ArrayList(columnClassList.get());

        cloneColumnNameList.remove(beforeColumnIndex);
        cloneColumnClassList.remove(beforeColumnIndex);
        columnNameList.set(cloneColumnNameList);
        columnClassList.set(cloneColumnClassList);

        RowDataWrapper rowData = getRowDataWrapper();
        List dataList = rowData.getRowData();
        // Removes the cell at the same index from every row, so the rows shrink with the name and
        // class lists.
        int rowCount = dataList.size();
        for (int i = 0; i < rowCount; i++) {
            Object rowRecords = dataList.get(i);
            ((List) rowRecords).remove(beforeColumnIndex);
        }

        rowData.setColumnClassList(cloneColumnClassList);
        this.rowData.set(rowData);

    }

    /**
     * 增加一行
     *
     * @param record list
     */
    public void addRow(List record) {
        // Passing the row count as the index makes the two-argument addRow take its append branch.
        addRow(getRowCount(), record);
    }

    /**
     * 在指定位置增加数据
     */
    public void addRow(int beforeRowIndex, List record) {
        int columnCount = getColumnCount();

        // A short record is padded in place with defaults for the missing columns. E.g. one value
        // in a three-column table gets the defaults of columns 1 and 2. A longer record is stored
        // as it is.
        if (record.size() < columnCount) {
            for (int i = record.size(); i < columnCount; i++) {
                record.add(getDefaultValueOfClass(getColumnClass(i)));
            }
        }

        RowDataWrapper rowData = getRowDataWrapper();
        List dataList = rowData.getRowData();
        // An index at or past the end appends instead of inserting.
        if (beforeRowIndex >= dataList.size()) {
            dataList.add(record);
        } else {
            dataList.add(beforeRowIndex, record);
        }

        rowData.setColumnClassList(getColumnClass());
        this.rowData.set(rowData);
    }

    public void addRow(int beforeRowIndex, String[] rowVa) {
        // The values are put into an ArrayList because addRow may pad the record, and the list
        // from Arrays.asList is fixed-size.
        ArrayList aList = new ArrayList();
        aList.addAll(Arrays.asList(rowVa));
        addRow(beforeRowIndex, aList);
    }

    /**
     * 插入新行
     */
    public void addNewRow(int beforeRowIndex) {
        int columnCount = getColumnCount();
        // With no columns no row is added.
        if (columnCount <= 0) {
            return;
        }
        // Each cell starts with the default value for its column class.
        List rowRecord = new ArrayList(columnCount);
        for (int i = 0; i < columnCount; i++) {
            rowRecord.add(getDefaultValueOfClass(getColumnClass(i)));
        }
        this.addRow(beforeRowIndex, rowRecord);
    }

    /**
     * 删除一行
     *
     * @param rowIndex 索引
     */
    public void removeRow(int rowIndex) {
        // An out-of-range index is ignored; the class list is not passed again because the columns
        // do not change.
        if (rowIndex < 0 || rowIndex >= getRowDataWrapper().getRowData().size()) {
            return;
        }
        RowDataWrapper rowData = getRowDataWrapper();
        rowData.getRowData().remove(rowIndex);

        this.rowData.set(rowData);
    }

    //========================================================
    //                      getData方法
    //========================================================

    /**
     * 得到列数
     */
    public int getColumnCount() {
        return columnNameList.get().size();
    }

    /**
     * 转换成ProcedureDataModel，以便按照ProcedureDataModel那种方式获取数据
     *
     * @return 表数据
     */
    public ProcedureDataModel trans2ProcedureDataModel() {
        // Copies each row list into an Object array holding the same cell objects, so the model
        // built below does not share row lists with this table.
        List data = new ArrayList();
        List rowData = getRowDataWrapper().getRowData();
        for (int i = 0; i < rowData.size(); i++) {
            List rowRecord = (List) rowData.get(i);
            Object[] rowRecordArray = new Object[rowRecord.size()];
            data.add(rowRecordArray);
            for (int j = 0; j < rowRecord.size(); j++) {
                rowRecordArray[j] = rowRecord.get(j);
            }
        }
        // Names are copied into an array in column order for the procedure model.
        String[] columnNames = new String[columnNameList.get().size()];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = (String) ((List) columnNameList.get()).get(i);
        }
        return new MemCachedProcedureDataModel(data, columnNames, dsName.get());
    }

    /**
     * 得到某列的名字
     */
    public String getColumnName(int i) {
        // No range check: an index outside the names list throws from the list.
        return (String) ((List) columnNameList.get()).get(i);
    }

    /**
     * 得到某列的class类型
     */
    public Class getColumnClass(int i) {
        // An index without a class falls back to String.class, so padding code gets the
        // empty-string default for such columns.
        if (i < 0 || i >= columnClassList.get().size()) {
            return String.class;
        }
        return (Class) ((List) columnClassList.get()).get(i);
    }

    /**
     * 得到行数
     */
    public int getRowCount() {
        return getRowDataWrapper().getRowData().size();
    }

    /**
     * 取得行列中的值
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index is not checked here, so an out-of-range row throws from the list. An
        // out-of-range column returns null, and a stored null cell is reported as Primitive.NULL,
        // so callers can tell the two apart.
        List rowRecord = (List) getRowDataWrapper().getRowData().get(rowIndex);
        if (columnIndex < 0 || columnIndex >= rowRecord.size()) {
            return null;
        }
        Object columnValue = rowRecord.get(columnIndex);
        if (columnValue == null) {
            return Primitive.NULL;
        }
        return columnValue;
    }

    /**
     * 获取期望类型的值
     *
     * @return 新值
     */
    public Object getValueOfClass(Object rowRecord, Class cls) {
        // Converts a value to cls through its string form; a value already of exactly that class
        // is returned as is, and null gives Primitive.NULL.
        if (rowRecord == null) {
            return Primitive.NULL;
        }
        Class rowRecordClass = rowRecord.getClass();
        if (rowRecordClass == cls) {
            return rowRecord;
        }
        String rString = rowRecord.toString();
        try {
            if (cls == Integer.class) {
                // Parses as float and rounds, so "2.5" gives 3 and "7" gives 7; Math.round on a
                // float yields an int, boxed as Integer.
                return Math.round(Float.parseFloat(rString));

            } else if (cls == Double.class
                    || cls == Float.class) {
                // Both Double and Float targets give a Double.
                return new Double(rString);

            } else if (cls == java.util.Date.class) {
                // Expects epoch milliseconds as text, e.g. "0" gives the epoch start; other text
                // goes to the catch and gets the current time as default.
                return new java.util.Date(Long.parseLong(rString));
                //不是期望类型也不能转换的话，按默认类型给一个值
            } else if (cls == Boolean.class) {
                // Boolean.valueOf does not throw: only "true", in any case, gives true, and any
                // other text gives false.
                return Boolean.valueOf(rString);
            } else if (cls == Image.class) {
                // An Image target gets the placeholder text "Image" rather than an image.
                return "Image";
            }
            // Any other class keeps the value's string form.
            return rString;
        } catch (Exception e2) {
            // A failed parse gives the default for cls, e.g. "abc" to Integer gives 0.
            return getDefaultValueOfClass(cls);
        }

    }

    /**
     * 赋值
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Indexes outside the table's columns or rows leave it unchanged.
        boolean paramColumnError = columnIndex < 0 || columnIndex >= this.getColumnCount() ? true : false;
        boolean paramRowError = rowIndex < 0 || rowIndex >= this.getRowCount() ? true : false;
        if (paramColumnError || paramRowError) {
            return;
        }
        RowDataWrapper rowData = getRowDataWrapper();
        List rowRecord = (List) rowData.getRowData().get(rowIndex);
        if (rowRecord == null) {
            rowRecord = new ArrayList();
        }
        // A row shorter than the column index is filled with "" up to that index before the value
        // is added. E.g. with row size 1 and columnIndex 3, "" goes at 1 and 2 and the value at 3.
        if (rowRecord.size() <= columnIndex) {
            for (int i = rowRecord.size(); i < columnIndex; i++) {
                rowRecord.add(i, "");
            }
            rowRecord.add(columnIndex, value);

        } else {
            rowRecord.set(columnIndex, value);
        }
        // Setting the holder again stores the changed wrapper.
        this.rowData.set(rowData);
    }

    /**
     * 返回说明字符串
     *
     * @return 描述字符串
     */
    public String toString() {
        // Reports only the column and row counts, not the cells.
        return "EmbeddedTableData[ColumnCount:" + getColumnCount() + ",RowCount" + getRowCount() + "]";
    }

    /**
     * 返回的是同对象
     *
     * @return 对象
     * @throws CloneNotSupportedException 异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so each holder is cloned to keep the copy from
        // sharing them. The cached model is dropped because it is an inner object bound to this
        // instance, and the clone builds its own on demand.
        EmbeddedTableData etd = (EmbeddedTableData) super.clone();
        etd.columnClassList = (ColConf) this.columnClassList.clone();
        etd.columnNameList = (ColConf) this.columnNameList.clone();
        etd.dsName = (Conf) this.dsName.clone();
        etd.rowData = (Conf) this.rowData.clone();
        etd.dataModel = null;
        return etd;
    }

    /**
     * 读取XML
     *
     * @param reader 读取
     */
    public void readXML(XMLableReader reader) {
        // The reader calls this for the attribute pass and for each child element; the parent
        // class reads its own parts first.
        super.readXML(reader);

        // On the attribute pass the class list is reset, because ColumnTypes below appends to it
        // instead of replacing it.
        if (reader.isAttr()) {
            //给columnClassList先给个初值
            columnClassList.set(new ArrayList());
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("XMLVersion")) {
                String xmlVersion = reader.getElementValue();
                if (xmlVersion != null) {
                    // A stored version string is handed to the reader before the elements that
                    // follow.
                    reader.setXmlVersionByString(xmlVersion);
                }

            } else if ("DSName".equals(tagName)) {
                String dsNameValue = reader.getElementValue();
                if (dsNameValue != null) {
                    dsName.set(dsNameValue);
                }

            } else if ("ColumnNames".equals(tagName)) {
                // Names were joined with ",,.,," by writeXML and are split on it here; the list is
                // replaced, not appended to.
                String columnValue = reader.getElementValue();
                if (columnValue != null) {
                    //先初始化columnNameList为一个新的ArrayList
                    columnNameList.set(new ArrayList());

                    String[] array = StableUtils.splitString(columnValue, ",,.,,");
                    for (int i = 0; i < array.length; i++) {
                        columnNameList.add(array[i]);
                    }
                }

            } else if ("ColumnTypes".equals(tagName)) {
                String lastcolumnClassList = reader.getElementValue();
                if (lastcolumnClassList != null) {
                    // Types are split on "," and each is resolved by classForName. A name that
                    // cannot be resolved becomes String.class, so the class count still matches
                    // the name count.
                    String[] array = StableUtils.splitString(lastcolumnClassList, ",");
                    for (int i = 0; i < array.length; i++) {
                        try {
                            columnClassList.add(classForName(array[i]));
                        } catch (Exception e) {
                            columnClassList.add(String.class);
                        }
                    }
                }
            } else if ("RowData".equals(tagName)) {
                // The wrapper gets the class list before it reads the rows; writeXML writes
                // ColumnTypes before RowData, so the classes are loaded by then.
                RowDataWrapper rowDataWrapper = getRowDataWrapper();
                rowDataWrapper.setColumnClassList(columnClassList.get());
                reader.readXMLObject(rowDataWrapper);

                rowData.set(rowDataWrapper);
            }
        }
    }

    /**
     * Parses one cell's text by its column class and appends it to the row. Bad text becomes 0 for
     * Double and Integer, and an unparsable BigDecimal keeps the raw text. Dates go through
     * DateUtils.object2Date, and images through readClass.
     */
    private void readDataDetails(List rowRecord, String element, Class columnClass) {
        if (ComparatorUtils.equals(Double.class, columnClass)) {
            try {
                rowRecord.add(Double.valueOf(element));
            } catch (NumberFormatException e) {
                rowRecord.add(Double.valueOf(0));
            }
        } else if (ComparatorUtils.equals(Integer.class, columnClass)) {
            try {
                rowRecord.add(Integer.valueOf(element));
            } catch (NumberFormatException e) {
                rowRecord.add(Integer.valueOf(0));
            }
        } else if (ComparatorUtils.equals(BigDecimal.class, columnClass)) {
            try {
                rowRecord.add(new BigDecimal(element));
            } catch (NumberFormatException e) {
                rowRecord.add(element);
            }
        } else if (ComparatorUtils.equals(Boolean.class, columnClass)) {
            rowRecord.add(Boolean.valueOf(element));
        } else if (ComparatorUtils.equals(Image.class, columnClass)) {
            readClass(element, rowRecord);
        } else if (ComparatorUtils.equals(java.util.Date.class, columnClass)) {
            rowRecord.add(DateUtils.object2Date(element, false));
        } else {
            rowRecord.add(element);
        }
    }

    /**
     * 读取类
     *
     * @param element      初始值
     * @param rowData      表数据
     */
    private void readClass(String element, List rowData) {
        // Image text is split on ",;,". Three parts are two integers and the data for the
        // deprecated decoder, and one part goes to imageDecode. Any other count logs an error and
        // adds no cell.
        String[] array = StableUtils.splitString(element, ",;,");
        if (array.length == 3) {
            try {
                rowData.add(GeneralXMLTools.deprecatedDecodeImage(Integer.parseInt(array[0]), Integer.parseInt(array[1]), array[2].getBytes()));
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        } else if (array.length == 1) {
            rowData.add(GeneralXMLTools.imageDecode(array[0].getBytes()));
        } else {
            FineLoggerFactory.getLogger().error("Error to load embbed image object");
        }
    }

    /**
     * 写XML
     *
     * @param writer 输出
     */
    public void writeXML(XMLPrintWriter writer) {
        // The element order DSName, ColumnNames, ColumnTypes, RowData is the order readXML needs,
        // because rows are read with the classes already set.
        super.writeXML(writer);

        //DSName
        writer.startTAG("DSName").textNode(dsName.get()).end();

        //ColumnNames
        String columnNames = StableUtils.join(columnNameList.get(), ",,.,,");
        writer.startTAG("ColumnNames").textNode(columnNames).end();

        //ColumnTypes
        List array = StableUtils.map((List) columnClassList.get(), CLASS2NAME);
        String columnTypes = StableUtils.join(array, ",");
        writer.startTAG("ColumnTypes").textNode(columnTypes).end();

        //RowData
        if (getRowDataWrapper().getRowData().size() <= 0) {
            return;
        }
        this.getRowDataWrapper().writeXML(writer);
    }

    /**
     * 生成EmbeddedTableData.
     *
     * @param tableData  TableData
     * @param calculator 计算器
     * @return EmbeddedTableData
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator) throws TableDataException {
        // A row count of -1 copies every row of the source.
        return embedify(tableData, calculator, -1);
    }

    /**
     * 清理EmbeddedTableData中的数据内容
     */
    public void clear() {
        // Empties names, classes and rows; the cached model needs no reset because it reads this
        // object's lists on each call.
        columnClassList.set(new ArrayList());
        columnNameList.set(new ArrayList());

        rowData.set(new RowDataWrapper());
    }

    /**
     * 生成EmbeddedTableData.
     *
     * @param tableData  TableData
     * @param calculator 计算器
     * @param rowCount   预览的行数
     * @return EmbeddedTableData
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator, int rowCount) throws TableDataException {
        // An embedded source is returned itself, not a copy, so edits to the result change the
        // argument.
        if (tableData instanceof EmbeddedTableData) {
            return (EmbeddedTableData) tableData;
        }
        return convertEmbeddedTableData(tableData, new EmbeddedTableData(), calculator, rowCount);
    }

    /**
     * 转化为EmbeddedTableData
     *
     * @param tableData  TableData
     * @param etd        EmbeddedTableData
     * @param calculator 计算器
     * @param rowCount   预览行数
     * @return EmbeddedTableData
     * @throws TableDataException 异常
     */
    protected static EmbeddedTableData convertEmbeddedTableData(TableData tableData, EmbeddedTableData etd, Calculator calculator, int rowCount)
            throws TableDataException {
        // A null source returns etd unchanged.
        if (tableData != null) {
            //这里用DataModel而不是TableData直接取数据有两个原因
            //1.TableData转出来的DataModel里面的连接可以关闭
            //2.DataModel是下面所有操作唯一的对象，避免了由于多次createDataModel可能导致的数据错误。比如execsql每次createDataModel都执行一次
            DataModel dm = createDataModel(tableData, calculator, rowCount);
            // When a zero-row model cannot report its columns, the model is created again for one
            // row so the columns can still be read.
            if (!isValidSQL(dm, rowCount)) {
                dm = createDataModel(tableData, calculator, 1);
            }
            int columnCount = dm.getColumnCount();
            Class[] columnClass = new Class[columnCount];
            String[] columnName = new String[columnCount];
            // Every class starts as null and is filled in by isRightClassType from the values
            // read.
            List<Class> columnClassList = ArrayUtils.toList(columnClass);
            for (int i = 0; i < columnCount; i++) {
                String nameA = dm.getColumnName(i);
                columnName[i] = nameA;
            }

            // A negative count takes every row. A positive count that the model cannot reach falls
            // back to its real count, e.g. asking 100 from 30 rows copies 30. Zero copies no rows,
            // so only the names are taken and the classes stay empty, leaving getColumnClass to
            // report String.
            if (rowCount < 0) {
                rowCount = dm.getRowCount();
            } else if (rowCount != 0) {
                if (!dm.hasRow(rowCount - 1)) {
                    rowCount = dm.getRowCount();
                }
            }

            for (int j = 0; j < rowCount; j++) {
                List row = new ArrayList();
                for (int i = 0; i < columnCount; i++) {
                    Object val = dm.getValueAt(j, i);
                    // A column's class is taken from its first usable value, e.g. values null then
                    // 5 give Integer; later values do not change it.
                    if (isRightClassType(j, i, rowCount, columnClassList, val)) {
                        columnClassList.set(i, val.getClass());
                    }
                    row.add(val);

                }
                // The class list goes to etd on the first row only, while etd's list is still
                // empty.
                if (etd.columnClassList.get().isEmpty()) {
                    etd.columnClassList.set(columnClassList);
                }
                // For a fresh etd the names are still empty here, so getColumnCount is 0 and
                // addRow does no padding.
                etd.addRow(row);
            }
            // Names are set only after all rows are copied.
            etd.columnNameList.set(ArrayUtils.toList(columnName));
            try {
                // The model is released once every value has been read; a failure is rethrown as
                // TableDataException.
                dm.release();
            } catch (Exception ex) {
                throw new TableDataException(ex.getMessage(), ex);
            }
        }
        return etd;
    }

    /**
     * 是否是正确的class类型
     *
     * @param j               行
     * @param i               列
     * @param rowCount        行数
     * @param columnClassList 列class
     * @param val             object
     * @return 是否正确
     */
    private static boolean isRightClassType(int j, int i, int rowCount, List<Class> columnClassList, Object val) {
        // True only when the column has no class yet and val is not null. Primitive.NULL counts as
        // well, but only on the last row, so a column with no usable value still gets a class
        // there.
        return columnClassList.get(i) == null
                && val != null
                && ((!ComparatorUtils.equals(val, Primitive.NULL)) || rowCount - 1 == j);
    }


    /**
     * Replaces the data set name, the names and the rows with the given Object arrays. Classes are
     * appended, not reset, from the first non-null record, and a null cell there gives
     * String.class.
     */
    public void addColumnNameAndData(String[] columnNameValues, List data, String dsNameValue) {
        //DSName
        dsName.set(dsNameValue);

        //ColumnNames
        columnNameList.set(ArrayUtils.toList(columnNameValues));

        RowDataWrapper rowDataWrapper = getRowDataWrapper();

        //RowData
        List rowData1 = new ArrayList();
        rowDataWrapper.setRowData(rowData1);
        boolean setClass = true;
        for (int i = 0; i < data.size(); i++) {
            List rowDataI = new ArrayList();
            rowData1.add(rowDataI);
            Object[] record = (Object[]) data.get(i);
            // A null record leaves an empty row in place and skips the flag change below, so class
            // detection waits for the next non-null record.
            if (record == null) {
                continue;
            }
            for (int j = 0; j < record.length; j++) {
                Object value = record[j];
                rowDataI.add(value);
                //设置字段类型，只设第一列有值的行的字段类型，否则可能是String类型的
                if (setClass) {
                    columnClassList.add(value != null ? record[j].getClass() : String.class);
                }
            }
            //字段类型只设定一次
            setClass = false;
        }
        // The wrapper is given the classes and then stored, as in the editing methods.
        rowDataWrapper.setColumnClassList(columnClassList.get());

        rowData.set(rowDataWrapper);

    }

    /**
     * 根据TableData创建DataModel
     *
     * @param tableData  表数据
     * @param calculator 计算器
     * @param rowCount   预览行数
     * @return DataModel
     */
    private static DataModel createDataModel(TableData tableData, Calculator calculator, int rowCount) {
        // 创建数据集
        DataModel dm = tableData.createDataModel(calculator, rowCount);
        // A null model from the source is replaced by the empty model, so callers never get null.
        if (dm == null) {
            dm = DataModel.EMPTY_DATAMODEL;
        }
        //根据扩展对数据进行处理
        ExtraClassManagerProvider factory = PluginModule.getAgent(PluginModule.ExtraCore);
        if (factory != null) {
            java.util.Set<DSModifyProvider> dsModifyProviders = factory.getArray("DSModifyProvider");
            for (DSModifyProvider dsm : dsModifyProviders) {
                if (dsm.accept(tableData, calculator, dm)) {
                    dm = dsm.modify(tableData, calculator, dm);
                }
            }
        }
        return dm;
    }

    /**
     * 看sql是否可以生成datamodel
     *
     * @param dm       data model
     * @param rowCount 预览行数
     * @return 是否可以生成
     */
    private static boolean isValidSQL(DataModel dm, int rowCount) {
        // Only a zero-row request is probed by reading the column count; any other count is
        // treated as valid.
        if (rowCount == 0) {
            try {
                if (dm != null) {
                    dm.getColumnCount();
                    return true;
                }
                return false;
            } catch (TableDataException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    /**
     * 判断两个EmbeddedTableData是否相等。
     *
     * @param obj 另一个EmbeddedTableData
     * @return true表示相等
     */
    public boolean equals(Object obj) {
        // The data set name is not compared, so tables that differ only in DSName are equal.
        return obj instanceof EmbeddedTableData
                && ComparatorUtils.equals(columnClassList, ((EmbeddedTableData) obj).columnClassList)
                && ComparatorUtils.equals(columnNameList, ((EmbeddedTableData) obj).columnNameList)
                && ComparatorUtils.equals(rowData, ((EmbeddedTableData) obj).rowData);
    }

    /**
     * 获得数据模型。
     *
     * @param calculator 计算器
     * @return 数据模型
     */
    public DataModel createDataModel(Calculator calculator) {
        // The model is created once and kept; it copies nothing, so it always shows the table's
        // current contents.
        if (dataModel == null) {
            dataModel = new EmbeddedTDDataModel();
        }
        return dataModel;
    }

    /**
     * A view over the enclosing table: every call goes straight to the outer instance's methods.
     */
    public class EmbeddedTDDataModel extends AbstractDataModel {

        public int getColumnCount() throws TableDataException {
            return EmbeddedTableData.this.getColumnCount();
        }

        public Class getColumnClass(int columnIndex) {
            return EmbeddedTableData.this.getColumnClass(columnIndex);
        }

        public String getColumnName(int columnIndex) throws TableDataException {
            return EmbeddedTableData.this.getColumnName(columnIndex);
        }

        public int getRowCount() throws TableDataException {
            return EmbeddedTableData.this.getRowCount();
        }

        public Object getValueAt(int row, int columnIndex) throws TableDataException {
            return EmbeddedTableData.this.getValueAt(row, columnIndex);
        }

        public void release() throws Exception {
            //内置数据集没有释放资源
        }

    }

    /**
     * Defaults per class: Integer 0, Double or Float 0.0 as Double, Date the current time, Boolean
     * TRUE, Image the text "Image", anything else "".
     */
    private Object getDefaultValueOfClass(Class cls) {
        if (cls == Integer.class) {
            return Integer.valueOf(0);
        } else if (cls == Double.class || cls == Float.class) {
            return Double.valueOf(0);
        } else if (cls == java.util.Date.class) {
            return new java.util.Date();
        } else if (cls == Boolean.class) {
            return Boolean.TRUE;
        } else if (cls == Image.class) {
            return "Image";
        }
        return "";
    }

    @Override
    public void filterDataType(Class cls) {
        // Replaces each cell whose class is exactly cls, not a subclass, with BINARYOBJECT; null
        // rows are skipped.
        List rowDataAll = getRowDataWrapper().getRowData();
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            List rowData = (List) rowDataAll.get(rowIndex);
            for (int columnIndex = 0; columnIndex < getColumnCount() && rowData != null; columnIndex++) {
                Object obj = rowData.get(columnIndex);
                if (obj != null && obj.getClass().equals(cls)) {
                    rowData.set(columnIndex, BINARYOBJECT);
                }
            }
        }
    }

    /**
     * Reverses CLASS2NAME. Text of the form "name;id" is loaded through the plugin context of that
     * id, and a missing context throws ClassNotFoundException. Plain names go to
     * GeneralUtils.classForName.
     */
    protected static Class<?> classForName(String className) throws ClassNotFoundException {
        //处理插件加载的类
        if (className != null && className.contains(";")) {
            String[] values = className.split(";");
            String newClzName = values[0];
            PluginContext context = PluginManager.getContext(values[1]);
            if (context != null) {
                return context.classForName(newClzName);
            } else {
                throw new ClassNotFoundException(newClzName);
            }
        }
        return com.fr.general.GeneralUtils.classForName(className);
    }
}
