/*
 * Reads XML from a DataSource and flattens it into rows. It follows an xPath of element names down
 * to a repeating element and turns matching children and attributes into typed column values. init
 * runs on first access: it validates the columns, fetches the stream with the stored parameters,
 * and wraps the text in an extra root element. It then drives the XMLableReader with nested
 * ReadXMLLayer readers, one per xPath level, ending in ReadXMLColumn, which fills one Object[] per
 * row. dealWithRowList then drops the marker slot and copies attribute values into every data row.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.data.AbstractDataModel;
import com.fr.data.core.define.XMLColumnNameDateType;
import com.fr.data.core.define.XMLColumnNameType;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.general.data.DataSource;
import com.fr.general.data.TableDataException;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.joda.time.format.DateTimeFormat;
import com.fr.third.joda.time.format.DateTimeFormatter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 类似xpath定位的xml数据集
 *
 */
public class XMLDataModel extends AbstractDataModel {

    /**
     * The wrapper root puts all top-level elements of the source under a single element before
     * parsing.
     */
    private static final String STARTTAG = "<XML>";

    private static final String ENDTAG = "</XML>";

    /**
     * CHILDNODE and ATTR are the markers put in slot 0 of each raw row, telling dealWithRowList
     * whether the row came from child elements or attributes.
     */
    private static final String CHILDNODE = "CHILDNODE";

    private static final String ATTR = "ATTR";

    private DataSource dataSource;

    /**
     * Raw rows have columns.length + 1 slots with the marker first; after dealWithRowList each row
     * has columns.length slots aligned with columns. A null value means not yet parsed, which is
     * what lets init run only once.
     */
    protected List row_list = null;// Object[]保存单行的数据

    private String[] xPath;

    private String charSet;

    /**
     * Type codes handled in convertStringValue: 0 string, 1 number, 2 date (needs
     * XMLColumnNameDateType), 3 boolean; any other code gives null values.
     */
    private XMLColumnNameType[] columns;

    // 获取数据流时使用的参数
    private Parameter[] params;

    /**
     * 类似xpath定位的xml数据集, 实现了定位到指定层级父亲节点然后再对其子节点取值
     *
     */
    public XMLDataModel(DataSource dataSource, Parameter[] params, String xPath[], String charSet,
            XMLColumnNameType columns[]) {
        this.dataSource = dataSource;
        this.params = params;
        this.xPath = xPath;
        this.charSet = charSet;
        this.columns = columns;
    }

    /**
     * 获取列数
     *
     */
    public int getColumnCount() throws TableDataException {
        return columns.length;
    }

    /**
     * 获得列名
     *
     * @param index 列的下标
     * @return 列名
     */
    public String getColumnName(int index) throws TableDataException {
        if (index < 0 || index >= columns.length) {
            return null;
        }
        return columns[index] == null ? null : columns[index].getName();
    }

    /**
     * 获取行数
     *
     */
    public int getRowCount() throws TableDataException {
        init();
        // If the source stream or XML reader was null, row_list stays null, so the count is 0 and
        // the next call tries to load again.
        return row_list == null ? 0 : row_list.size();
    }

    /**
     * 获得对应行列的值
     *
     * @param row 行号
     * @param column 列号
     * @return 值
     */
    public Object getValueAt(int row, int column) throws TableDataException {
        init();
        if (row_list == null) {
            return null;
        }
        // Any out-of-range row or column yields null rather than an exception.
        if ((row < 0 || row >= row_list.size()) || (column < 0 || column >= columns.length)) {
            return null;
        }
        return ((Object[]) row_list.get(row))[column];
    }

    /**
     * 初始化，解析数据
     *
     */
    protected void init() throws TableDataException {
        if (row_list != null) {
            return;
        }
        // Columns are validated before the source is fetched, so a bad column setup fails without
        // reading any data.
        checkNameAndType();
        try {
            InputStream in = getDataSourceStream();
            if (in != null) {
                readerXMLSource(in);
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a value-conversion error from ReadXMLColumn, surfaces as a
            // TableDataException that keeps the cause.
            throw new TableDataException(e.getMessage(), e);
        }
    }

    /**
     * 获得数据流
     *
     * @return 流
     * @throws Exception
     */
    protected InputStream getDataSourceStream() throws Exception {
        return dataSource.getSourceStream(params);
    }

    /**
     * 解析xml数据
     *
     */
    protected void readerXMLSource(InputStream in) throws Exception {
        // Decodes the whole stream with charSet, adds the root, and re-encodes with the same
        // charset so the reader sees consistent bytes.
        String byteStr=new String(IOUtils.inputStream2Bytes(in), charSet);
        String str = addTag(byteStr);
        ByteArrayInputStream is = new ByteArrayInputStream(str.getBytes(charSet));
        readXMLSource(new InputStreamReader(is, charSet));
    }

    // 在xml最外层加一个根节点
    private String addTag(String str) {
        int indexOfStart = 0;
        // Treats a leading "<?...?>" as the declaration line and inserts the root right after it;
        // input without a declaration gets the root placed at the very start.
        int indexOfEnd = str.startsWith("<?", str.indexOf("<")) ? str.indexOf("?>") + 1 : -1;
        int totalLen = str.length();
        // For "<?x?><a/>", indexOfEnd is 4, firstLine is "<?x?>" and the result is
        // "<?x?><XML><a/></XML>"; with no declaration, indexOfEnd -1 gives an empty firstLine.
        String firstLine = str.substring(indexOfStart, indexOfEnd + 1);
        String tag = XMLDataModel.STARTTAG;
        String middle = str.substring(indexOfEnd + 1, totalLen);
        return firstLine + tag + middle + XMLDataModel.ENDTAG;
    }

    // 解析xml结构树
    protected void readXMLSource(Reader reader) throws Exception {

        XMLableReader xmlableReader = XMLableReader.createXMLableReader(reader);
        if (xmlableReader != null) {
            // The list is created before parsing because ReadXMLLayer appends rows to it while
            // reading.
            row_list = new ArrayList();
            xmlableReader.readXMLObject(new ReadXMLLayer(0));
            dealWithRowList();

        }
    }

    /**
     * Keeps CHILDNODE rows that hold a value, without their marker, as data rows. Each ATTR row
     * contributes its last non-null value, which is then written into that column of every data
     * row. For example {ATTR, null, "7"} sets index 1 of all rows to "7", replacing any child
     * value there.
     */
    private void dealWithRowList() {
        List newRows = new ArrayList();
        List attr = new ArrayList();
        List attrIndex = new ArrayList();
        int rowListSize = row_list.size();

        if (rowListSize > 0) {

            for (int i = 0; i < rowListSize; i++) {
                // type ends as -1 for a child row with any value, the count of filled slots for an
                // attribute row, and 0 for an empty or unmarked row, which is dropped.
                int type = 0;
                int maxCol = 0;
                Object[] objs = ((Object[]) row_list.get(i));
                int objLen = objs.length;

                Object[] newObjs = new Object[objLen - 1];

                // 判断type, 区分属性节点还是子节点
                if (ComparatorUtils.equals(objs[0], XMLDataModel.CHILDNODE)) {
                    for (int j = 1; j < objLen; j++) {
                        if (objs[j] != null) {
                            type = -1;
                        }
                        newObjs[j - 1] = objs[j];
                    }

                } else if (ComparatorUtils.equals(objs[0], XMLDataModel.ATTR)) {
                    for (int j = 1; j < objLen; j++) {
                        if (objs[j] != null) {
                            maxCol = j;
                            type++;
                        }
                    }
                }
                // 无论在什么层，一层只能有一组属性，所以 type > 0
                if (type > 0) {
                    attr.add(objs[maxCol]);
                    attrIndex.add(maxCol - 1);
                } else if (type == -1) {
                    newRows.add(newObjs);
                }
            }
            int size = newRows.size();
            int len = attr.size();

            for (int j = 0; j < size; j++) {
                Object[] obj = ((Object[]) newRows.get(j));
                for (int i = 0; i < len; i++) {
                    // Attribute values are applied in order, so a later one for the same column
                    // overwrites an earlier one.
                    obj[Integer.parseInt(attrIndex.get(i).toString())] = attr.get(i);
                }
            }
            row_list = newRows;

        }
    }

    /**
     * 检查列名
     *
     */
    protected void checkNameAndType() throws TableDataException {
        // Each column must be non-null with a non-blank name, and a type-2 column must be an
        // XMLColumnNameDateType, because convertStringValue casts it to read the date format.
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] == null) {
                throw new TableDataException("Column index:" + i + " is null");
            } else if (StringUtils.isBlank(columns[i].getName())) {
                throw new TableDataException("ColumnName index:" + i + " is null");
            }
            // 类型2为日期
            if (columns[i].getType() == 2 && !(columns[i] instanceof XMLColumnNameDateType)) {
                throw new TableDataException("ColumnType index:" + i + " is not a date");
            }
        }
    }

    // 将取出来的表述列值的字符串转换为相应的类型。
    private static Object convertStringValue(String str, XMLColumnNameType xmlColumnNameType) throws Exception {
        // Values arrive trimmed. A date that does not match the column's Joda pattern becomes
        // null, while an exception from the other conversions reaches ReadXMLColumn, which
        // rethrows it with the column name and value.
        if (xmlColumnNameType.getType() == 0) {
            return str;
        } else if (xmlColumnNameType.getType() == 1) {
            return StableUtils.string2Number(str);
        } else if (xmlColumnNameType.getType() == 3) {
            return Boolean.valueOf(str);
        } else if (xmlColumnNameType.getType() == 2) {
            DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(((XMLColumnNameDateType) xmlColumnNameType)
                    .getFormat());
            try {
                return dateTimeFormatter.parseDateTime(str).toDate();
            } catch (IllegalArgumentException e1) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Nothing is held between calls; init closes the stream after reading it.
     */
    @Override
    public void release() throws Exception {

    }

    /**
     * 解析层级接口
     */
    private class ReadXMLLayer implements XMLReadable {

        /**
         * Index into xPath of the element this reader sits in; -1 makes readXML ignore every
         * further node.
         */
        private int layer = -1;

        public ReadXMLLayer(int layer) {
            this.layer = layer;
        }

        /**
         * 解析xml
         */
        @Override
        public void readXML(XMLableReader reader) {
            if (layer < 0) {
                return;
            }
            // 为了下边子节点的判断方便，直接判断为属性 就设置layer为负数。
            if (reader.isAttr() && !(xPath[layer].equals(reader.getTagName()))) {
                layer = -1;
            }
            if (reader.isChildNode()) {
                if (xPath.length > (layer + 1)) {

                    String nextLayerName = xPath[layer + 1];
                    boolean isAttr = false;

                    // A child whose tag equals a column name, at reader depth no greater than
                    // layer + 2, is handled like the next xPath element. That lets such elements
                    // beside the repeating ones become rows, which dealWithRowList later sorts by
                    // marker.
                    for (int i = 0; i < columns.length; i++) {
                        if (ComparatorUtils.equals(columns[i].getName(), reader.getTagName())) {
                            if ((layer + 2) >= reader.getDeep()) {
                                isAttr = true;
								break;
                            }
                        }
                    }

                    if (ComparatorUtils.equals(nextLayerName, reader.getTagName()) || isAttr) {
                        // With one xPath level left, each matching child becomes a row, so
                        // repeating elements yield rows in document order.
                        if (xPath.length == (layer + 2)) {
                            // 紧接着解析的就是最后一层元素名
                            Object[] rowData = new Object[columns.length + 1];
                            // 保存每行数据
                            reader.readXMLObject(new ReadXMLColumn(rowData));
                            row_list.add(rowData);
                        } else {// 等于这个之前的一层层解析
                            // Otherwise a new reader descends one xPath level for this child.
                            reader.readXMLObject(new ReadXMLLayer(layer + 1));
                        }
                    }
                }
            }
        }
    }

    /**
     * 解析列接口
     */
    private class ReadXMLColumn implements XMLReadable {

        /**
         * The shared row array: slot 0 holds the marker and slot i+1 holds the value for
         * columns[i].
         */
        private Object[] objects = null;

        public ReadXMLColumn(Object[] objects) {
            this.objects = objects;
        }

        /**
         * 解析xml
         */
        @Override
        public void readXML(XMLableReader reader) {
            if (reader.isChildNode() || reader.isAttr()) {// 是子节点则解析数据
                if (reader.isChildNode()) {
                    // The marker is overwritten on every child or attribute node, so it reflects
                    // the last one handled for this row.
                    objects[0] = XMLDataModel.CHILDNODE;
                } else {
                    objects[0] = XMLDataModel.ATTR;
                }
                String tagName = reader.getTagName();
                for (int i = 0; i < columns.length; i++) {
                    // Only the first column with a matching name receives the value, because of
                    // the return below.
                    if (columns[i].getName().equals(tagName)) {
                        String value = reader.getElementValue();
                        Object object = null;
                        if (value != null) {
                            try {
                                object = convertStringValue(value.trim(), columns[i]);
                            } catch (Exception e) {
                                throw new RuntimeException("Exception with ColumnName:" + tagName + ", Value:" + value
                                        + ".\n" + e.getMessage(), e);
                            }
                        }
                        // A tag repeated within one row is joined with ";" by string
                        // concatenation; two tel values 1 and 2 become the text "1;2" even for a
                        // numeric column.
                        if (objects[i + 1] != null) {
                            objects[i + 1] = objects[i + 1] + ";" + object;
                        } else {
                            objects[i + 1] = object;
                        }
                        return;
                    }
                }
            }
        }
    }
}
