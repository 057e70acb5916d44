/*
 * Reads and writes the XML form of data-layer objects: connections, table data, stored procedures,
 * dictionaries, conditions, comparators, data sources and data functions. Each writer opens a tag,
 * records the object's runtime class as an attribute, lets the object write its own body and
 * closes the tag. Each reader reads that "class" attribute back, builds a known type directly when
 * the class name ends in a recognized suffix (including older names), otherwise instantiates the
 * named class reflectively, and then has the XMLableReader fill the object. Most failures are
 * logged and turned into null or a fallback object rather than thrown. readXMLConnectionMap also
 * registers connections into the shared datasource manager as it reads them.
 */
package com.fr.data.core;

import com.fr.base.ClassComparator;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.datasource.FileDataSource;
import com.fr.data.core.datasource.URLDataSource;
import com.fr.data.impl.Connection;
import com.fr.data.impl.ConnectionFactory;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TableDataErrorMarker;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataSource;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ClassNameParser;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.TransferPackageProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ErrorMarker;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

/**
 * This is utils for reading TableData from XML.
 *
 */
public class TableDataXmlUtils {
	/**
	 * Attribute holding the optional name on Connection, TableData, StoreProcedure and Dictionary
	 * tags; readXMLConnectionMap reads it back to key each connection.
	 */
	public static final String TABLEDATA_NAME="name";
	
	private TableDataXmlUtils() {
	}

	public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
		writeXMLConnection(writer, connection, null);
	}

	/**
	 * A null connection writes nothing. The name attribute appears only when name is non-null. The
	 * class attribute comes before the body because readXMLConnection chooses the class from it
	 * before reading children.
	 */
	public static void writeXMLConnection(XMLPrintWriter writer, Connection connection, String name) {
		if (connection == null) {
			return;
		}
		
		writer.startTAG("Connection");
		
		if (name != null) {
			writer.attr(TABLEDATA_NAME, name);
		}
		
		writer.classAttr(connection.getClass());
		
		connection.writeXML(writer);
		
		writer.end();
	}

	/**
	 * Writes the tag with no name attribute.
	 */
	public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData) {
		writeXMLTableData(writer, tableData, null);
	}
	
	/**
	 * 导出tabledata数组
	 * @param writer xml节点
	 * @param tableDatas tableData数组节点
	 */
	public static void writeXMLTableDataArray(XMLPrintWriter writer, TableData[] tableDatas) {
		// The TableDatas tag is written even for a null or empty array, giving an empty element.
		// Null entries inside the array are skipped by writeXMLTableData.
		writer.startTAG("TableDatas");

		int length = tableDatas == null ? 0 : tableDatas.length;

		for (int i = 0; i < length; i++) {
			writeXMLTableData(writer, tableDatas[i], null);
		}

		writer.end();
	}

	public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name) {
		if (tableData == null) {
			return;
		}
		
		writer.startTAG("TableData");
		
		if (name != null) {
			writer.attr(TABLEDATA_NAME, name);
		}
		
		writer.classAttr(tableData.getClass());
		
		tableData.writeXML(writer);
		
		writer.end();
	}
	
	/**
	 * Same layout as the other writers; a null procedure writes nothing.
	 */
	public static void writeXMLStoreProcedure(XMLPrintWriter writer, StoreProcedure sp, String name) {
		if (sp == null) {
			return;
		}
		
		writer.startTAG("StoreProcedure");
		
		if (name != null) {
			writer.attr(TABLEDATA_NAME, name);
		}
		
		writer.classAttr(sp.getClass());
		
		sp.writeXML(writer);
		
		writer.end();
	}

	/**
	 * Writes the tag with no name attribute.
	 */
	public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary tableDataDict) {
		writeXMLDictionary(writer, tableDataDict, null);
	}

	public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary tableDataDict, String name) {
		if (tableDataDict == null) {
			return;
		}
		
		writer.startTAG("Dictionary");
		
		if (name != null) {
			writer.attr(TABLEDATA_NAME, name);
		}
		
		writer.classAttr(tableDataDict.getClass());
		
		tableDataDict.writeXML(writer);
		
		writer.end();
	}

	/**
	 * Rewrites legacy package names in two passes, and the order matters. The first pass maps
	 * com.fr.data.function to com.fr.data.impl.function, and the second maps that to
	 * com.fr.data.util.function, so both old names end up in util, e.g. com.fr.data.function.Foo →
	 * com.fr.data.impl.function.Foo → com.fr.data.util.function.Foo. Any failure is logged and
	 * yields NoneFunction.
	 */
	public static DataFunction readXMLDataFunction(XMLableReader reader) {
		try {
			Class clazz = reader.getAttrAsClass("function", new ClassNameParser() {
				@Override
                public String parse(String tempClss) {
					// Replace old interface to new 
					tempClss = StableUtils.replaceAllString(tempClss, "com.fr.data.function", "com.fr.data.impl.function");
					tempClss = StableUtils.replaceAllString(tempClss, "com.fr.data.impl.function", "com.fr.data.util.function");
					return tempClss;
				}
			});
			return (DataFunction) clazz.newInstance();
		} catch (Exception exp) {
			FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
		}
        return new NoneFunction();
	}
	
	/**
	 * Same two-pass package mapping as the reader overload, applied to a raw class name. A class
	 * that cannot be loaded or instantiated is logged and replaced by NoneFunction.
	 */
	public static DataFunction readXMLDataFunction(String value) {
		// Replace old interface to new 
		String result = StableUtils.replaceAllString(value, "com.fr.data.function", "com.fr.data.impl.function");
		result = StableUtils.replaceAllString(result, "com.fr.data.impl.function", "com.fr.data.util.function");
		
		Class clazz = null;
		try {
			clazz = GeneralUtils.classForName(result);
			return (DataFunction) clazz.newInstance();
		} catch (Exception exp) {
			FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
			return new NoneFunction();
		}
	}

	/**
	 * The processor runs for the tag's attributes and for each child node. On the attribute pass
	 * it clears every connection in the manager, so reading replaces the whole set. Each child
	 * Connection with a name attribute is read and stored under that name; unnamed children are
	 * skipped. obj starts from the null passed to the constructor and is reassigned for each named
	 * connection.
	 */
	public static Connection readXMLConnectionMap(XMLableReader reader) {
		final DatasourceManagerProvider datasourceManager = DatasourceManager.getProviderInstance();
		XMLObject processor = new XMLObject(null) {
			@Override
            public void readXML(XMLableReader reader) {
				// Backward compatible
				if (reader.isAttr()) {
					datasourceManager.clearAllConnection();
				}

				if (reader.isChildNode() && "Connection".equals(reader.getTagName())) {
					String name = null;
					
					String attrName = null;
					
					if ((attrName = reader.getAttrAsString(TABLEDATA_NAME, null)) != null) {
						name = attrName;
					}
					if (name == null) {
						return;
					}
					
					obj = readXMLConnection(reader);
					datasourceManager.putConnection(name, (Connection) obj);
				}
			}
		};
		reader.readXMLObject(processor);
		return (Connection) processor.getObject();
	}
	
	/**
	 * ConnectionFactory is tried first with the class name. If it yields null, the class is
	 * instantiated reflectively, and failures are logged only at info level. Without a class
	 * attribute, or when both attempts fail, null is returned and the body is not read.
	 */
	public static Connection readXMLConnection(XMLableReader reader) {
		Connection connection = null;
		String classNamePath = null;
		if ((classNamePath = reader.getAttrAsString("class", null)) != null) {
			connection = ConnectionFactory.readDatabaseFromXML(classNamePath);
			
			if (connection == null) {
				try {
					Class clazz = reader.getAttrAsClass();
					connection = (Connection) clazz.newInstance();
				} catch (Exception e) {
					FineLoggerFactory.getLogger().info("can't find class : " + e.getMessage());
				}
			}
			if (connection != null) {
				reader.readXMLObject(connection);
			}
		}
		return connection;
	}
	
	/**
	 * Always returns a StoreProcedure. The body is read only when the class name ends in
	 * ".StoreProcedure"; otherwise the default instance comes back unread.
	 */
	public static StoreProcedure readXMLStoreProcedure(XMLableReader reader) {
		String classNamePath = null;
		StoreProcedure sp = new StoreProcedure();
		if ((classNamePath = reader.getAttrAsString("class", null)) != null) {
			if (classNamePath.endsWith(".StoreProcedure")) {
				reader.readXMLObject(sp);
			}
		}
		return sp;
	}

	/**
	 * Plugins may first remap the class name. A name ending in "TableData$1" returns the shared
	 * empty constant. Known suffixes, plus the bare name "JDBCTableData", are built directly.
	 * Other classes are loaded reflectively: a missing class or one annotated with ErrorMarker
	 * yields a TableDataErrorMarker placeholder, any other exception is logged and returns null,
	 * and no class attribute also gives null.
	 */
	public static TableData readXMLTableData(XMLableReader reader) {
		TableData tableData = null;
		String classPath = null;
		if ((classPath = reader.getAttrAsString("class", null)) != null) {
			String className = compatibleOldClass(classPath);
			if (className.endsWith(".TableData$1")) {
				return TableData.EMPTY_TABLEDATA;
			}
			try {
				boolean isDBTableData = className.endsWith(".DBTableData");
				isDBTableData |= className.endsWith(".JDBCTableData");
				isDBTableData |= className.equals("JDBCTableData");
				if (isDBTableData) {
					tableData = new DBTableData();
				} else if (className.endsWith(".EmbeddedTableData")) {
					tableData = new EmbeddedTableData();
				} else if (className.endsWith(".NameTableData")) {
					tableData = new NameTableData();
				} else if (className.endsWith(".GlobalRecursionTableData")) {
					tableData = new RecursionTableData();
				} else {
					Class clazz = reader.getAttrAsClass();
					if (clazz.isAnnotationPresent(ErrorMarker.class)) {
						return TableDataErrorMarker.build(reader);
					}
					tableData = (TableData) clazz.newInstance();
				}
				reader.readXMLObject(tableData);
			} catch (ClassNotFoundException ignore) {
				return TableDataErrorMarker.build(reader);
			} catch (Exception exp) {
				FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
				return null;
			}
		}
        return tableData;
	}

	/**
	 * The first plugin transfer that accepts the name decides the result, so the set's iteration
	 * order matters when several accept. With no manager, or no transfers, the name is returned
	 * unchanged.
	 */
	private static String compatibleOldClass(String classPath) {
		ExtraClassManagerProvider manager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);

		if (manager != null) {

			Set<TransferPackageProvider> transfers = manager.getArray("TransferPackageProvider");

			if (transfers != null) {
				Iterator<TransferPackageProvider> transferIterator = transfers.iterator();
				while (transferIterator.hasNext()) {
					TransferPackageProvider transfer = transferIterator.next();
					if (transfer.accept(classPath)) {
						return transfer.transfer(classPath);
					}
				}
			}

		}
		return classPath;
	}

	/**
	 * Legacy suffixes map to current types. TableDataDict and TableDataMap become
	 * TableDataDictionary; DBDict, DBMap, JDBCMap and SimpleDBMap become DatabaseDictionary;
	 * CustomDictionary, CustomDict, CustomMap and ListMap become CustomDictionary. Other classes
	 * are instantiated reflectively; on failure the error is logged and a CustomDictionary is
	 * used, so the body is still read into some dictionary.
	 */
	public static Dictionary readXMLDictionary(XMLableReader reader) {
		Dictionary dict = null;
		String classPath = null;
		if ((classPath = reader.getAttrAsString("class", null)) != null) {
			boolean isTableDataDict = classPath.endsWith(".TableDataDict");
			isTableDataDict |= classPath.endsWith(".TableDataMap");

			boolean isDBDict = classPath.endsWith(".DBDict");
			isDBDict |= classPath.endsWith(".DBMap");
			boolean isJDBCMap = classPath.endsWith(".JDBCMap");
			isJDBCMap |= classPath.endsWith(".SimpleDBMap");
			isDBDict |= isJDBCMap;

			boolean isCustomDict = classPath.endsWith(".CustomDictionary");
			isCustomDict |= classPath.endsWith(".CustomDict");
			boolean isCustomMap = classPath.endsWith(".CustomMap");
			isCustomMap |= classPath.endsWith(".ListMap");
			isCustomDict |= isCustomMap;

			if (classPath.endsWith(".TableDataDictionary") || isTableDataDict) {
				dict = new TableDataDictionary();
			} else if (classPath.endsWith(".DatabaseDictionary") || isDBDict) {
				dict = new DatabaseDictionary();
			} else if (isCustomDict || isCustomMap) {
				dict = new CustomDictionary();
			} else {
				try {
					Class clazz = reader.getAttrAsClass();
					dict = (Dictionary) clazz.newInstance();
				} catch (Exception exp) {
					FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
					dict = new CustomDictionary();
				}
			}
			reader.readXMLObject(dict);
		}
		return dict;
	}

	/**
	 * Returns null when the class attribute is absent, or after logging any failure to instantiate
	 * or read.
	 */
	public static Condition readCondition(XMLableReader reader) {
		String classPath = null;
		if ((classPath = reader.getAttrAsString("class", null)) != null) {
			try {
				Class clazz = reader.getAttrAsClass();
				Condition condition = (Condition) clazz.newInstance();
				reader.readXMLObject(condition);
				return condition;
			} catch (Exception exp) {
				FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
			}
		}
		return null;
	}

	/**
	 * ClassComparator is built directly and other classes reflectively; a failed instantiation is
	 * logged and leaves null. Only comparators that implement XMLable have their body read, which
	 * matches writeXMLComparator writing a body only for them.
	 */
	public static Comparator readXMLComparator(XMLableReader reader) {
		Comparator comparator = null;
		String classPath = null;
		if ((classPath = reader.getAttrAsString("class", null)) != null) {
			if (classPath.endsWith(".ClassComparator")) {
				comparator = new ClassComparator();
			} else {
				try {
					Class claz = reader.getAttrAsClass();
					comparator = (Comparator) claz.newInstance();
				} catch (Exception exp) {
					FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
				}
			}

			if (comparator instanceof XMLable) {
				reader.readXMLObject((XMLable) comparator);
			}
		}
		return comparator;
	}

	public static void writeXMLComparator(XMLPrintWriter writer, Comparator comparator) {
		if (comparator == null) {
			return;
		}
		writer.startTAG("Comparator");
		writer.classAttr(comparator.getClass());
		if (comparator instanceof XMLable) {
			((XMLable) comparator).writeXML(writer);
		}
		writer.end();
	}

	/**
	 * Unlike comparators, conditions always write a body, and readCondition always reads one back.
	 */
	public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
		if (condition == null) {
			return;
		}
		writer.startTAG("Condition");
		writer.classAttr(condition.getClass());
		condition.writeXML(writer);
		writer.end();
	}

	/**
	 * The class path is trimmed before the suffix checks, so surrounding whitespace still matches
	 * FileDataSource or URLDataSource. Data sources that are not XMLable are returned without
	 * reading a body, and a failed reflective instantiation yields null.
	 */
	public static DataSource readXMLDataSource(XMLableReader reader) {
		DataSource dataSource = null;
		String classPath = null;
		if ((classPath = reader.getAttrAsString("class", null)) != null) {
			classPath = classPath.trim();
			if (classPath.endsWith(".FileDataSource")) {
				dataSource = new FileDataSource();
			} else if (classPath.endsWith(".URLDataSource")) {
				dataSource = new URLDataSource();
			} else {
				try {
					Class clazz = reader.getAttrAsClass();
					dataSource = (DataSource) clazz.newInstance();
				} catch (Exception exp) {
					FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
				}
			}

			if (dataSource instanceof XMLable) {
				reader.readXMLObject((XMLable) dataSource);
			}
		}
		return dataSource;
	}

	/**
	 * Mirror of readXMLDataSource: a null source writes nothing, otherwise the class attribute is
	 * followed by the source's own body.
	 */
	public static void writeXMLDataSource(XMLPrintWriter writer, DataSource dataSource) {
		if (dataSource == null) {
			return;
		}
		writer.startTAG("DataSource");
		writer.classAttr(dataSource.getClass());
		dataSource.writeXML(writer);
		writer.end();
	}

}
