/*
 * Holds the settings for reading tabular data from an XML source: a data source, parameters, XPath
 * expressions, a charset that defaults to UTF-8, a key point string and typed column definitions,
 * each kept in a config holder. It turns them into an XMLDataModel on demand. createDataModel
 * evaluates the parameters with a calculator and stores any results back. It then clones the data
 * source and each column, so the model gets its own copies of those. readXML and writeXML map the
 * same holders to the child tags XMLTableDataAttr, Parameters, XPath, Columns and DataSource, and
 * clone replaces every holder with a clone of it.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.ObjectColConf;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.data.core.define.XMLColumnNameDateType;
import com.fr.data.core.define.XMLColumnNameType;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataSource;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 核心:XML解析
 */
public class XMLTableData extends FileTableData implements XMLable, DirectoryConnectionContainer {
    private static final long serialVersionUID = 1L;
    /**
     * Starts out holding null, and writeXML skips the DataSource tag while it stays null.
     */
    private Conf<DataSource> dataSource = Holders.obj(null, DataSource.class);
    private Conf<String> xmlKeyPoint = Holders.simple("");
    /**
     * readXML replaces this list only when the Parameters tag yields at least one Parameter child.
     */
    private XmlColConf<Collection<Parameter>> params = XmlHolders.collection(new ArrayList<>(), Parameter.class);
    /**
     * Positions matter, because each entry is written and read back under its index.
     */
    private ColConf<Collection<String>> xPath = Holders.collection(new ArrayList<>(), String.class);
    private Conf<String> charSet = Holders.simple("UTF-8");
    private ObjectColConf<Collection<XMLColumnNameType>> columns = Holders.objCollection(new ArrayList<>(), XMLColumnNameType.class);

    /**
     * Of these codes, this class only compares COLUMN_TYPE_DATE, which sets the isdate flag that
     * writeXML writes for each column.
     */
    public static final int COLUMN_TYPE_STRING = 0;
    public static final int COLUMN_TYPE_NUMBER = 1;
    public static final int COLUMN_TYPE_DATE = 2;
    public static final int COLUMN_TYPE_BOOLEAN = 3;


    /**
     * Builds a new array from the holder's collection each call; with no parameters it returns an
     * empty array.
     */
    public  Parameter[] getParams() {
        Collection <Parameter> collection = params.get();
    return   collection.toArray(new Parameter[collection.size()]);
    }

    /**
     * Replaces the whole stored collection with a list built from the array.
     */
    public  void setParams(Parameter[] parameters) {
        params.set(ArrayUtils.toList(parameters));
    }

    /**
     * 获取路径关键点
     *
     * @return 路径关键点
     */
    public String getXmlKeyPoint() {
        return xmlKeyPoint.get();
    }

    /**
     * 设置路径关键点
     *
     * @param keyPoint 路径关键点
     */
    public void setXmlKeyPoint(String keyPoint) {
        this.xmlKeyPoint.set(keyPoint);
    }

    public void setFilePath(String path) {
        this.filePath.set(path);
    }

    /**
     * 获得参数数组
     *
     * @return 参数数组
     */
    @Override
    public Parameter[] getParameters(Calculator calculator) {
        // Ignores the calculator and returns the stored parameters unchanged, so callers may pass
        // null.
        return getParams();
    }

    /**
     * 得到xpath
     *
     * @return xpathe
     */
    public String[] getXPath() {
        Collection<String> collection = xPath.get();
        return collection.toArray(new String[collection.size()]);
    }

    /**
     * 设置xpath
     *
     * @param paths xpathe
     */
    public void setXPath(String[] paths) {
        xPath.set(ArrayUtils.toList(paths));
    }

    /**
     * 获取字符集的编码
     *
     * @return 字符集的编码
     */
    public String getCharSet() {
        return this.charSet.get();
    }

    /**
     * 设置字符集的编码
     *
     * @param encoding 字符集的编码
     */
    public void setCharSet(String encoding) {
        this.charSet.set(encoding);
    }

    /**
     * 得到列数组
     *
     * @return 列数组
     */
    public XMLColumnNameType[] getColumns() {
        Collection<XMLColumnNameType> collection = columns.get();
        return collection.toArray(new XMLColumnNameType[collection.size()]);
    }

    /**
     * 设置列名
     *
     * @param types 列名数组
     */
    public void setColumns(XMLColumnNameType[] types) {
        this.columns.set(ArrayUtils.toList(types));
    }

    /**
     * 获取数据源
     *
     * @return 数据源
     */
    public DataSource getDataSource() {
        return this.dataSource.get();
    }

    /**
     * 设置数据源
     *
     * @param dataSource 数据源
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource.set(dataSource);
    }

    /**
     * 产生数据集
     *
     * @return 数据集
     */
    public DataModel createDataModel(Calculator calculator) {
        // Evaluates the stored parameters with the calculator; a non-empty result overwrites the
        // stored params, so the evaluated values stay on this table after the call.
        Parameter[] parameters = Parameter.providers2Parameter(Calculator.processParameters(calculator, getParameters(null)));
        if (parameters.length > 0) {
        	setParams(parameters);
        }
        try {
            XMLColumnNameType[] columns = new XMLColumnNameType[0];
            // this.columns here is the holder field, not the local array declared just above it.
            if (this.columns != null) {
                // Copies the columns into an array of the same size: each non-null entry is cloned
                // and each null keeps its index, so the model cannot change this table's column
                // objects.
                columns = new XMLColumnNameType[this.columns.get().size()];
                int idx = 0;
                for (XMLColumnNameType c : getColumns()) {
                    if ((c) != null) {
                        columns[idx] = (XMLColumnNameType) c.clone();
                    } else {
                        columns[idx] = null;
                    }
                    idx++;
                }
            }

            // If evaluation returned nothing but the holder still has entries, the model gets the
            // stored parameters. For example, an empty evaluation result with 2 stored parameters
            // passes those 2.
            if (params.get().size()>0) {
            	parameters = getParameters(null);
            }
            // The data source is cloned for the same reason as the columns. A
            // CloneNotSupportedException from it or from a column is logged, and the empty model
            // is returned.
            return new XMLDataModel((DataSource) this.dataSource.get().clone(), parameters, getXPath(),
                    charSet.get(), columns);
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);

            return DataModel.EMPTY_DATAMODEL;
        }
    }
    
    /**
     * Called once per child tag. Each recognised tag updates one holder, and unknown tags are
     * ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String tmpV;
			if ("XMLTableDataAttr".equals(tagName)) {
				// Each attribute that is missing leaves its current value in place.
				if ((tmpV = reader.getAttrAsString("filePath", null)) != null) {
					filePath.set(tmpV);
				}
				if ((tmpV = reader.getAttrAsString("xmlKeyPoint", null)) != null) {
					xmlKeyPoint.set(tmpV);
				}
				if ((tmpV = reader.getAttrAsString("charSet", null)) != null) {
					charSet.set(tmpV);
				}
            } else if ("Parameters".equals(tagName)) {
				// Parameters are collected into a temporary list first, so an empty Parameters tag
				// does not wipe the existing ones.
				final List<Parameter> tmpParameterList = new ArrayList<Parameter>();
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if ("Parameter".equals(reader.getTagName())) {
							tmpParameterList.add(StableXMLUtils
									.readParameter(reader));
						}
					}
				});

				if (tmpParameterList.size() > 0) {
					params.set(tmpParameterList);
				}
			} else if ("XPath".equals(tagName)) {
				if ((tmpV = reader.getAttrAsString("length", null)) != null) {
					// The length attribute sizes the array, and each XPathElem puts its trimmed
					// text at its idx, so any gaps stay null. For example, length 3 with elements
					// at idx 0 and 2 gives a, null, c. An idx at or above length throws
					// ArrayIndexOutOfBoundsException.
					final String[] paths = new String[Integer.parseInt(tmpV.trim())];
					reader.readXMLObject(new XMLReadable() {
						// The anonymous reader needs its own tmpV field, because the enclosing
						// local is reassigned and so cannot be captured.
						String tmpV;

						public void readXML(XMLableReader reader) {
							if (reader.isChildNode()) {
								if ("XPathElem".equals(reader.getTagName())) {
									if ((tmpV = reader.getAttrAsString("idx",
											null)) != null) {
										int index = Integer.parseInt(tmpV
												.trim());
										if ((tmpV = reader.getElementValue()) != null) {
											paths[index] = tmpV.trim();
										}
									}
								}
							}
						}
					});
					// An XPath tag without a length attribute leaves the stored paths unchanged.
					this.setXPath(paths);
				}
			} else if ("Columns".equals(tagName)) {
				if ((tmpV = reader.getAttrAsString("length", null)) != null) {
					final XMLColumnNameType[] columns = new XMLColumnNameType[Integer
							.parseInt(tmpV.trim())];
					reader.readXMLObject(new XMLReadable() {
						String tmpV;

						public void readXML(XMLableReader reader) {
							if (reader.isChildNode()) {
								if ("ColumnElem".equals(reader.getTagName())) {
									if ((tmpV = reader.getAttrAsString("idx",
											null)) != null) {
										int index = Integer.parseInt(tmpV
												.trim());
										boolean isDate = false;
										if ((tmpV = reader.getAttrAsString(
												"isdate", null)) != null) {
											// The Boolean string constructor yields true only for
											// "true" in any letter case; any other value reads as
											// a plain column.
											isDate = new Boolean(tmpV.trim())
													.booleanValue();
										}
										// The isdate flag picks the date subtype, and the chosen
										// object then reads its own nested content.
										XMLColumnNameType type = isDate ? (XMLColumnNameType) new XMLColumnNameDateType()
												: new XMLColumnNameType();
										reader.readXMLObject(type);
										columns[index] = type;
									}
								}
							}
						}
					});
					this.setColumns(columns);
				}
			} else if ("DataSource".equals(tagName)) {
				// Replaces the stored data source with whatever TableDataXmlUtils reads from this
				// tag.
				this.dataSource.set(TableDataXmlUtils.readXMLDataSource(reader));
			}
		}
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the three attributes that readXML reads back from XMLTableDataAttr, then the
        // parameters, XPath, columns and data source in that order.
        writer.startTAG("XMLTableDataAttr")
        		.attr("filePath", getFilePath())
                .attr("xmlKeyPoint", getXmlKeyPoint())
                .attr("charSet", getCharSet()).end();

        StableXMLUtils.writeParameters(writer, getParameters(null));
        // A separate CharSet text tag is written only when the charset is not the UTF-8 default.
        if (!"UTF-8".equals(charSet.get())) {
            writer.startTAG("CharSet").textNode(charSet.get()).end();
        }
        // The length attribute counts null entries too. Those entries are skipped when writing, so
        // readXML gets an array of the same size with nulls at the same positions.
        int length = this.xPath.get().size();
        if (length > 0) {
            writer.startTAG("XPath").attr("length", length);
            String[] strs = getXPath();
            for (int i = 0; i < length; i++) {
                if (strs[i] != null) {
                    writer.startTAG("XPathElem").attr("idx", i).textNode(strs[i]).end();
                }
            }
            writer.end();
        }

        {
            int cnt = this.columns.get().size();
            if (cnt > 0) {
                XMLColumnNameType[] columns = getColumns();
                writer.startTAG("Columns").attr("length", cnt);
                for (int j = 0; j < cnt; j++) {
                    // isdate is true only when the column's type code equals COLUMN_TYPE_DATE (2),
                    // which tells readXML to build the date subtype.
                    if (columns[j] != null) {
                        writer.startTAG("ColumnElem")
                                .attr("idx", j)
                                .attr("isdate", columns[j].getType() == COLUMN_TYPE_DATE);
                        columns[j].writeXML(writer);
                        writer.end();
                    }
                }
                writer.end();
            }
        }
        if (this.dataSource.get() != null) {
            TableDataXmlUtils.writeXMLDataSource(writer, this.dataSource.get());
        }
    }

    /**
     * Compares the superclass state plus the data source, charset, columns and XPath holders;
     * xmlKeyPoint and params are not compared, so tables that differ only in those are equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof XMLTableData)) {
            return false;
        }
        XMLTableData oth = (XMLTableData) obj;
        return (obj instanceof XMLTableData)
                && super.equals(obj)
                && ComparatorUtils.equals(this.dataSource, oth.dataSource)
                && ComparatorUtils.equals(this.charSet, oth.charSet)
                && ComparatorUtils.equals(this.columns, oth.columns)
                && ComparatorUtils.equals(this.xPath, oth.xPath);
    }

    /**
     * 复制
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        XMLTableData table = (XMLTableData) super.clone();
        // The data source holder is copied when it holds a value; otherwise the copy gets a new
        // empty holder of its own.
        if (this.dataSource.get() != null) {
            table.dataSource = (Conf<DataSource>) this.dataSource.clone();
        } else {
            table.dataSource = Holders.obj(null, DataSource.class);
        }
        // Each remaining holder is replaced by its own clone, so the copy does not keep this
        // table's holder objects and a setter on one table does not reach the other.
        table.filePath = (Conf<String>) this.filePath.clone();
        table.xmlKeyPoint = (Conf<String>) this.xmlKeyPoint.clone();
        table.params = (XmlColConf<Collection<Parameter>>) this.params.clone();
        table.xPath = (ColConf<Collection<String>>) this.xPath.clone();
        table.charSet = (Conf<String>) this.charSet.clone();
        table.columns = (ObjectColConf<Collection<XMLColumnNameType>>) this.columns.clone();
        return table;
    }

    public String getFilePath() {
        return this.filePath.get();
    }

    public boolean needColumnName() {
        // Returns false in every case.
        return false;
    }
}
