package com.fr.base;

import com.fr.data.TableDataSource;
import com.fr.data.impl.DataCacheKey;
import com.fr.data.impl.ParameterCacheKey;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * 数据任务接口T.
 */
public interface TableData extends XMLable {

	static final long serialVersionUID = -705472403553876738L;

	public static final String ARRAY_XML_TAG = "TableDatas";

	/**
	 * 标签.
	 */
	static final String XML_TAG = "TableData";

	/**
	 * 取数据时不需要resultSet.
	 */
	public static final int RESULT_NOT_NEED = 0;

	/**
	 * 取数据时需要所有的resultSet.
	 */
	public static final int RESULT_ALL = -1;

	/**
	 * empty table data.
	 */
	public static final TableData EMPTY_TABLEDATA = new TableData() {
		private static final long serialVersionUID = 4457423545960500801L;

		public ParameterProvider[] getParameters(Calculator calculator) {
			return new ParameterProvider[0];
		}

		public void setParameters(ParameterProvider[] parameters) {
		}

		public void registerNoPrivilege(ArrayList<String> list, String userName, String base) {
		}

		public Object clone() {
			return this;
		}

		public void readXML(XMLableReader reader) {
		}

		public void writeXML(XMLPrintWriter writer) {
		}

		public boolean equals(Object o) {
			return this == o;
		}

		@Override
		public DataModel createDataModel(Calculator cal) {
            return DataModel.EMPTY_DATAMODEL;
		}

        @Override
        public DataModel createDataModelWithTimeout(Calculator cal, int timeout) {
            // Timeout, SQL and result-set index are ignored; every variant returns
            // EMPTY_DATAMODEL.
            return createDataModel(cal);
        }

		public DataModel createDataModel(Calculator cal, String preparedSQL) {
			return createDataModel(cal);
		}

		@Override
		public DataModel createDataModel(Calculator cal, int rsn) {
			return createDataModel(cal);
		}

		@Override
		public String[] getColumnNames(TableDataSource tds) {
			return new String[0];
		}
		
		@Override
        public DataCacheKey getDataCacheKey(Calculator cal) {
			// The key is built from an always-empty parameter array, so all calls give
			// equal-content keys.
			return new ParameterCacheKey(getParameters(cal));
		}

		@Override
		public void filterDataType(Class<?> typeClz) {

		}
	};

	/**
	 * 获取本数据任务的参数.
	 * @param cal Calculator
	 * @return ParameterProvider数组
	 */
	public ParameterProvider[] getParameters(Calculator cal);

	/**
	 * 设置数据模型的参数.
	 * @param parameters String数据组
	 */
	public void setParameters(ParameterProvider[] parameters);

	/**
	 * 根据参数取数据.
	 * @param cal Calculator
	 * @return DataModel对象
	 */
	public DataModel createDataModel(Calculator cal);

	/**
	 * 根据参数取数据.
	 * 可设置超时时间的DataModel
	 * @param cal Calculator
	 * @param timeout 超时时间
	 * @return DataModel对象
	 */
	public DataModel createDataModelWithTimeout(Calculator cal, int timeout);

	/**
	 * 根据参数取数据并强制使用传入的prepared执行.
	 * @param cal Calculator
	 * @param preparedSQL 数据集的SQL
	 * @return DataModel对象
	 */
	public DataModel createDataModel(Calculator cal, String preparedSQL);

	/**
	 * 在设计器或报表块中预览中根据申请的结果集下标创建dataModel.
	 * @param cal Calculator
	 * @param rsn int
	 * @return DataModel对象
	 */
	public DataModel createDataModel(Calculator cal, int rsn);

	/**
	 * 限制结果集行数，在计算公式中的使用到的结果集不应该无限大
	 *
	 * @param calculator 计算器
	 * @param rsn 申请的结果集下标，0表示不需要
	 * @return 数据模型
	 */
	default public DataModel createLimitDataModel(Calculator calculator, int rsn) {
		return createDataModel(calculator, rsn);
	}

	/**
	 * 检查TableData带出的数据集是否可用
	 * 无权限的过滤掉, 放到列表中
	 */
	public void registerNoPrivilege(ArrayList<String> arrayList, String userName, String rootPath);

	/**
	 * 深复制.
	 * @return Object
	 * @throws CloneNotSupportedException
	 *             复制异常.
	 */
	public Object clone() throws CloneNotSupportedException;

	/**
	 * Column names of the data set, resolved against the given data source.
	 */
	public String[] getColumnNames(TableDataSource tds);

	/**
	 * 根据参数获取取数的key;
	 * @param cal Calculator
	 * @return 数据缓存key
	 */
	public DataCacheKey getDataCacheKey(Calculator cal);

	
	public boolean equals(Object o);

	/**
	 * Empty in the empty table data.
	 */
	public void filterDataType(Class<?> typeClz);
}
