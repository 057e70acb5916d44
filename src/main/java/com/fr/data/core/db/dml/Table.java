/*
 * Names a table by an optional schema and a name, and renders it for SQL through the dialect. It
 * reads and writes itself as a Table XML element with schema and name attributes. equals and
 * hashCode both use the schema and the name, so two tables match only when both fields compare
 * equal.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class Table implements Fragment, XMLable {
	public static final String XML_TAG = "Table";

	// schema名称
	private String schema = null;
	// 表名
	private String name = null;

	public Table() {
	}

	public Table(String name) {
		this(null, name);
	}

	/**
	 * 构造函数.
	 * 
	 * @param schema
	 *            schema名称.
	 * @param name
	 *            表名称.
	 */
	public Table(String schema, String name) {
		this.schema = schema;
		this.name = name;
	}

	/**
	 * 返回schema名称.
	 * 
	 * @return schema名称
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * 返回表名称.
	 * 
	 * @return 返回表名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 返回用SQL表示的表定义语句, 包括schema
	 * 
	 * @param dialect
	 *            方言
	 * @return SQL语句
	 */
	public String toNormalSQLString(Dialect dialect) {
		// The dialect builds the text from this table.
		return dialect.table2SQL(this);
	}

	/**
	 * 返回用于Statement的SQL语句.
	 * 
	 * @param dialect
	 *            方言
	 * @return SQL语句
	 */
	public String toStatementSQLString(Dialect dialect) {
		// For tables, the statement form is the same as the normal form.
		return this.toNormalSQLString(dialect);
	}

	public void readXML(XMLableReader reader) {
		String ns = null;
		// A missing attribute keeps the current value, so reading onto a populated table
		// overwrites only what the element carries.
		if ((ns = reader.getAttrAsString("schema", null)) != null) {
			this.schema = ns;
		}
		String n = null;
		if ((n = reader.getAttrAsString("name", null)) != null) {
			this.name = n;
		}
	}

	/**
	 * 将表信息写入到xml中
	 * 
	 * @param writer
	 *            xml写入输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);

		// Null fields are not written, which matches readXML leaving a field unchanged when its
		// attribute is absent.
		if (this.getSchema() != null) {
			writer.attr("schema", this.getSchema());
		}
		if (this.getName() != null) {
			writer.attr("name", this.getName());
		}

		writer.end();
	}

	/**
	 * 字符串表示.
	 * 
	 * @return 表示schema和name的字符串.
	 */
	public String toString() {
		// A blank name gives an empty string even if a schema is set; schema s with name t gives
		// "s.t", and a blank schema gives "t".
		if (StringUtils.isBlank(name)) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		if (!StringUtils.isBlank(schema)) {
			sb.append(schema).append('.');
		}

		sb.append(name);

		return sb.toString();
	}

	/**
	 * 比较.
	 * 
	 * @param obj
	 *            比较对象
	 * @return 相同则返回true
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Table)) {
			return false;
		}

		Table another = (Table) obj;

		if (!ComparatorUtils.equals(schema, another.schema)) {
			return false;
		}

		if (!ComparatorUtils.equals(name, another.name)) {
			return false;
		}

		return true;
	}

	/**
	 * 散列值.
	 * 
	 * @return 散列值
	 */
	public int hashCode() {
		int result = 0;

		if (schema != null) {
			// A null schema adds nothing, so a table with no schema and name t hashes to
			// t.hashCode().
			result = 37 * result + schema.hashCode();
		}

		result = 37 * result + (name == null ? 0 : name.hashCode());

		return result;
	}

	/**
	 * Public so callers can clone a Table; both fields are immutable strings, so the shallow copy
	 * behaves independently.
	 */
	public Object clone() throws CloneNotSupportedException  {
		return super.clone();
	}
}
