/*
 * Exposes the stored values of a multi-field parameter as a table. The query selects the
 * parameter's column from a table named FR_T_ plus the upper-cased process name, optionally
 * filtered on an id column, and runs on the platform connection or an embedded fallback. The inner
 * model reads only the first result row, parses that string as a JSON array, and treats each array
 * element as a row and each field name of the parameter as a String column. Parameters are always
 * empty and XML reading and writing do nothing.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.base.ServerConfig;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class MultiFieldTableData extends AbstractTableData {

	private MultiFieldParameter multiPara;

	private int id;

	private String autoIncParaName;

	public MultiFieldTableData(MultiFieldParameter multiPara) {
		// A null column name and id -1 mean no where clause is added to the query.
		this(multiPara, null, -1);
	}

	public MultiFieldTableData(MultiFieldParameter multiPara,
			String autoIncParaName, int id) {
		this.multiPara = multiPara;
		this.autoIncParaName = autoIncParaName;
		this.id = id;
	}

	/**
	 * Each call returns a new model; the calculator plays no part.
	 */
	public DataModel createDataModel(Calculator cal) {
		return new MultiFieldDataModel();
	}

	public DataModel createDataModel(Calculator calculator, String connectionName) {
		return createDataModel(calculator);
	}
	
	public DataModel createDataModel(Calculator calculator, int connectionName) {
		return createDataModel(calculator);
	}
	
	public Parameter[] getParameters(Calculator calculator) {
		return new Parameter[0];
	}

	/**
	 * XML读
	 */
	public void readXML(XMLableReader reader) {
		// 无内容
	}

	/**
	 * XML写
	 */
	public void writeXML(XMLPrintWriter writer) {
		// 无内容
	}

	public Object clone() throws CloneNotSupportedException {
		MultiFieldTableData cst = (MultiFieldTableData) super.clone();
		// Replaces the parameter reference left by super.clone with a clone of the parameter.
		cst.multiPara = (MultiFieldParameter) multiPara.clone();
		return cst;
	}

	/**
	 * 数据库
	 */
	private static class PlatformDB4MultiFieldData {

		/**
		 * Shared by all instances and set lazily by the first getDB call that finds it null.
		 */
		private static Connection db = null;

		public static Connection getDB() {
			if (db == null) {
				refreshDB();
			}
			return db;
		}

		/**
		 * Prefers the configured platform connection and falls back to the embedded database
		 * "finedb" when none is configured.
		 */
		private synchronized static void refreshDB() {
			PlatformDB4MultiFieldData.db = ServerConfig.getInstance()
					.getPlatformConnection();

			if (PlatformDB4MultiFieldData.db == null) {
				PlatformDB4MultiFieldData.db = DBUtils.getEmbeddedDB(
						"finedb", 2);
			}
		}
	}

	private Connection createConnection() {
		return PlatformDB4MultiFieldData.getDB();
	}

	private String createSqlString() {
		// Example: name "a", process "p", column "id", id 7 give select a from FR_T_P where id=7.
		return "select " + multiPara.getName() + " from FR_T_"
				+ multiPara.getProcessName().toUpperCase()
				+ ((autoIncParaName == null || id == -1) ? ""
						: (" where " + autoIncParaName + "=" + id));
	}

	private class MultiFieldDataModel extends AbstractDBDataModel {

		private JSONArray ja;

		private String[] names;

		public MultiFieldDataModel() {
			// The connection and SQL come from the enclosing instance when the model is built.
			super(MultiFieldTableData.this.createConnection(), MultiFieldTableData.this.createSqlString());
		}

		@Override
		protected void initRowValueStatus() {
			// Columns come from the parameter's field names, not from the result set's metadata.
			names = (String[]) multiPara.getAllFiledName().toArray(new String[0]);

			try {
				// Only the first column of the first row is read; further rows are ignored.
				if (resultSet.next()) {
					String value = resultSet.getString(1);

					// Newlines become <br/> before parsing, so line breaks survive as HTML.
					value = value.replaceAll("\n", "<br/>");
					ja = JSONFactory.createJSON(JSON.ARRAY, value);
				} else {
					ja = JSONFactory.createJSON(JSON.ARRAY);
				}

			} catch (Exception e) {
				// Any failure while reading or parsing leaves an empty array, so the model reports
				// zero rows instead of throwing.
				ja = JSONFactory.createJSON(JSON.ARRAY);
			}
			int columnCount = names.length;

			this.columnInformations = new ColumnInformation[columnCount];

			for (int i = 0; i < columnCount; i++) {
				// Every column is declared as a String column named after its field.
				columnInformations[i] = new ColumnInformation(
						names[i], 1,
						"String", 255);
			}
		}

		/**
		 * Returns the number of rows in the model.
		 * 
		 * @return the number of rows in the model
		 */
		public int getRowCount() throws TableDataException {
			// Row count is the length of the parsed JSON array.
			return ja.length();
		}

		/**
		 * Retrieves a value at the specified row or column.
		 * 
		 * @param row
		 *            the row index
		 * @param column
		 *            the column index
		 * @return the Object value at row and column
		 */
		public Object getValueAt(int row, int column)
				throws TableDataException {

			if (hasRow(row)) {

				try {
					// A lookup that raises JSONException yields null for that cell.
					JSONObject jsonObj = (JSONObject) ja.get(row);
					return jsonObj.getString(columnInformations[column]
							.getColumnName());
				} catch (JSONException e) {
					return null;
				}

			} else {
				return null;
			}
		}

	}
}
