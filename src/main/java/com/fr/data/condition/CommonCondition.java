/*
 * Filter condition that compares one column against a Compare, whose right-hand value may be a
 * literal, a formula, a parameter or another variable resolved through the calculator before
 * evaluation. evalTableData finds the column, first by a valid 1-based number and otherwise by
 * name. It resolves the right value on a cloned Compare, so the stored one stays unchanged, and
 * keeps the row indices whose cell passes. eval applies the same test to a single object or a
 * Result. Column name, number and Compare are written to and read from both XML and JSON.
 */
package com.fr.data.condition;

import com.fr.base.Parameter;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.cache.list.IntList;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 通用的查询条件。
 */
public class CommonCondition extends AbstractCondition {
	/**
	 * Used only when columnNumber is not a valid 1-based index into the data model.
	 */
	protected String columnName;
	/**
	 * 1-based; the default 0 and out-of-range values fall back to the name.
	 */
	protected int columnNumber;   // 字段名和字段号 两种方式指定一个条件的左边字段
	/**
	 * eval and dependence require a non-null compare, while the other helpers skip a null one.
	 */
	protected Compare compare;  // 指定右值和比较方式，Compare.value是公式，在运行时求值。
	
	/**
	 * Leaves columnName and compare null and columnNumber 0, so column lookup falls back to the
	 * name.
	 */
	public CommonCondition(){
		
	}

	/**
	 * 构造函数.
	 */
	public CommonCondition(String cname, int op, Object value) {
		this(cname, new Compare(op, value));
	}

	/**
	 * 构造函数.
	 */
	public CommonCondition(String cname, Compare compare) {
		this.columnName = cname;
		this.compare = compare;
	}
	
	/**
	 * 构造函数
	 */
	public CommonCondition(String cname, int cnumber, Compare compare) {
		this(cname, compare);
		// A valid number takes precedence over the name during column lookup.
		this.columnNumber = cnumber;
	}

	/**
	 * 返回等号右边的值.
	 *
	 * @return 等号右边的值.
	 */
	public Compare getCompare() {
		return compare;
	}

	/**
	 * 设置等号右边的值.
	 *
	 * @param compare 右值.
	 */
	public void setCompare(Compare compare) {
		this.compare = compare;
	}

	/**
	 * 返回字段名。
	 * @return 字段名
	 */
	public String getColumnName() {
		return this.columnName;
	}

	/**
	 * 设置字段名.
	 */
	public void setColumnName(String name) {
		this.columnName = name;
	}

	/**
	 * 返回字段号
	 * @return 字段号
	 */
	public int getColumnNumber() {
		return this.columnNumber;
	}
	
	/**
	 * 设置字段号.
	 */
	public void setColumnNumber(int number) {
		this.columnNumber = number;
	}
	
	public void modColumnRow(ModColumnRowProvider axis) {
		// Only references inside the Compare are adjusted; the column name and number stay as they
		// are.
		Compare cpr = this.getCompare();
		if(cpr != null) {
			cpr.modColumnRow(axis);
		}
	}
	
	public void formula2Value(Calculator cal){
		if(compare != null){
			compare.fm2Value(cal);
		}
	}
	
	public void dealFormula(FormulaProcessor processor) {
		if (compare != null) {
			compare.dealFormula(processor);
		}
	}
	
	public String[] dependence(CalculatorProvider cal) {
		// Requires a non-null compare.
		return compare.dependence(cal);
	}
	
	public boolean eval(Object obj, CalculatorProvider cal) {
		Compare compare = this.getCompare();
		// Strings and Primitives are used as they are; any other right value is resolved through
		// the calculator.
		Object rightValue = compare.getValue();
		if (!(rightValue instanceof String) && !(rightValue instanceof Primitive)) {
			// Only a non-null resolution replaces the value, and it goes onto a clone so the
			// stored Compare keeps its value for later calls; if cloning fails, the error is
			// logged and the unresolved Compare is used.
			Object rs = cal.resolveVariable(rightValue);
			if (rs != null) {
				try {
					compare = (Compare) compare.clone();
					compare.setValue(rs);
				} catch (CloneNotSupportedException e) {
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}
			}
		}
		if (obj instanceof Result) {//从QueryResult 的ROCache里取值进行条件过滤
			// A null cell fails the test without reaching compare.eval.
			Object cellObj = ((Result) obj).toResult(this);
			return cellObj != null && compare.eval(cellObj);
		}
		return compare.eval(obj);
	}

	@Override
	public int[] evalTableData(DataModel dm, int[] src, int columnIndex, CalculatorProvider cal) {
		// The plugin pre-filter runs first; when no plugin agent is present, src passes through
		// unchanged and may still be null.
		src = super.getFilterRows(dm, columnIndex, src, cal);
				
		if (dm == null) {
			return new int[0];
		}
		int colNum = this.findColumIndexInDataModel(dm);
		// An unknown column gives an empty result, not the unfiltered rows.
		if (colNum == -1) {
			return ArrayUtils.EMPTY_INT_ARRAY;
		}
		int rowCount = calculateRowCount(dm);
		// A null src is expanded to the full row range from IntList.range.
		src = initSourceIndices(src, rowCount);

		if (this.getCompare() != null) {
			Compare compare = resolveRightValueOfCompare(cal);
			src = calculateSuitableRowIndexes(dm, compare, src, colNum, rowCount);
		} else {
			// Without a Compare no row passes.
			src = new int[0];
		}
		return src;
	}

	private void ensureColumnNameNotNull() {
		// Writes an empty string into the field, so a later createJSON emits an empty columnname
		// while writeXML still omits it.
		if (columnName == null) {
			columnName = "";
		}
	}
	
	public int findColumIndexInDataModel(DataModel dm){
		int colNum = -1;
		ensureColumnNameNotNull();
		try {
			int colCount = dm.getColumnCount();
			
			// Example: with 5 columns, columnNumber 3 maps to index 2; 0, negative numbers and 6
			// or more fall back to the first column whose name matches.
			if(columnNumber > 0 && columnNumber < colCount + 1) {
				colNum = columnNumber - 1;
			} else {
				for (int i = 0; i < colCount; i++) {
					if (ComparatorUtils.tableDataColumnNameEquals(columnName, dm.getColumnName(i))) {
						colNum = i;
						break;
					}
				}
			}
		} catch (TableDataException e1) {
			// A failure is logged and -1 (not found) is returned.
			FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
		}
		return colNum;
	}

	private int calculateRowCount(DataModel dm) {
		try {
			return dm.getRowCount();
		} catch (TableDataException e1) {
			FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
		}
		// Zero on failure puts every index out of range below, so no row passes.
		return 0;
	}

	private int[] initSourceIndices(int[] src, int rowCount) {
		if (src == null) {
			src = IntList.range(rowCount);
		}
		return src;
	}

	/**
	 * Resolves the right value as eval does, and also evaluates formulas and parameters. The
	 * stored Compare is never modified, because only a clone receives the resolved value.
	 */
	public Compare resolveRightValueOfCompare(CalculatorProvider cal) {
		Compare compare = this.compare;
		Object rightValue = compare.getValue();
		if (!(rightValue instanceof String) && !(rightValue instanceof Primitive)) {
			if (rightValue instanceof FormulaProvider) {
				try {
					// A formula that fails becomes null, so the Compare below keeps its original
					// formula value.
					rightValue = ((FormulaProvider) rightValue).evalValue(cal);
				} catch (UtilEvalError e) {
					rightValue = null;
				}
			} else if (rightValue instanceof Parameter) {
				try {
					// On failure the message is logged and the Parameter object itself stays the
					// right value, so the clone below carries it unchanged.
					rightValue = cal.eval(((Parameter) rightValue).getName());
				} catch (UtilEvalError e) {
					FineLoggerFactory.getLogger().info(e.getMessage());
				}
				//重新生成FArray，由于BASE64（InputStreamParameterMapNameSpace）过来的JSONArray并不是FArray，导致比较出错
				if(rightValue instanceof JSONArray){
					JSONArray ar= (JSONArray) rightValue;

					FArray _fArray=new FArray();
					int len=ar.length();
					// Elements that fail to read are skipped, so the FArray can be shorter than
					// the JSON array.
					for (int j = 0; j < len; j++) {
						try {
							_fArray.add(ar.get(j));
						} catch (JSONException e) {

						}
					}
					rightValue=_fArray;
				}
			} else {
				// A null result from resolveVariable keeps the original value.
				rightValue = cal.resolveVariable(rightValue);
			}
			if (rightValue != null) {
				try {
					compare = (Compare) compare.clone();
					compare.setValue(rightValue);
				} catch (CloneNotSupportedException e) {
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}
			}
		}
		return compare;
	}

	/**
	 * Walks src in order and keeps the indices whose cell passes compare, skipping any index
	 * outside 0 to rowCount-1.
	 */
	private int[] calculateSuitableRowIndexes(DataModel dm, Compare compare, int[] src, int colNum, int rowCount) {
		int[] newSrc = new int[src.length];
		int valueIndex = 0;
		Object value = null;
		boolean compareResult = false;
		for (int index : src) {
			if (index < 0 || index >= rowCount) {
				continue;
			}
			try {
				Object tdObj = dm.getValueAt(index, colNum);
				// Consecutive equal non-null cells reuse the last result; a null cell is always
				// evaluated. For cells A, A, B, compare.eval runs twice.
				if (tdObj == null || !tdObj.equals(value)) {
					value = tdObj;
					compareResult = compare.eval(value);
				}
				if (compareResult) {
					newSrc[valueIndex++] = index;
				}
			} catch (TableDataException e1) {
				// A row that fails to read is logged and dropped.
				FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
			}
		}
		// When every index passed, the working array is returned as is; otherwise it is trimmed to
		// the number of kept indices.
		if (valueIndex == src.length) {
			return newSrc;
		}
		int[] validSrc = new int[valueIndex];
		System.arraycopy(newSrc, 0, validSrc, 0, valueIndex);
		return validSrc;
	}

	/**
	 * 比较两个过滤条件是否相等.
	 *
	 * @return 如果相等则返回true.
	 */
	public boolean equals(Object ob) {
		// Equal only to CommonCondition instances, subclasses included, with the same number, name
		// and Compare.
		return ob instanceof CommonCondition &&
				((CommonCondition) ob).columnNumber == this.columnNumber &&
				ComparatorUtils.equals(((CommonCondition) ob).columnName, this.columnName) &&
				ComparatorUtils.equals(((CommonCondition) ob).compare, this.compare);
	}

	/**
	 * 返回一个文本表示.
	 *
	 * @return 文本.
	 */
	public String toString() {
		// Shows the column name when it is set, otherwise the column number, followed by the
		// Compare's text.
		if(StringUtils.isNotEmpty(columnName)){
			return '(' + InterProviderFactory.getProvider().getLocText("Fine-Core_Datasource_Column_Name") + ':' + columnName + ") " + compare;
		}
		return '(' + InterProviderFactory.getProvider().getLocText("Fine-Core_Datasource_Column_Index") + ':' + columnNumber + ") " + compare;
	}

	/**
	 * 读取过滤条件属性.
	 *
	 * @param reader xml读取者.
	 */
	public void readXML(XMLableReader reader) {
		// Each call handles one child element; other nodes are ignored.
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if ("Compare".equals(name) || "Condition".equals(name)) { //兼容不正常的名字
				// A fresh Compare with operator 0 and an empty value is filled from the element
				// and replaces any previous one.
				compare = new Compare(0, "");
				reader.readXMLObject(compare);
			} else if ("CNAME".equals(name)) {
				String columnName = reader.getElementValue();
				// Null element text is stored as an empty name.
				this.columnName = columnName == null ? "" : columnName;
			} else if("CNUMBER".equals(name)) {
				// parseInt throws NumberFormatException on non-numeric text.
				columnNumber = Integer.parseInt(reader.getElementValue());
			}else if ("SelectionColumn".equals(name)) {
				// The name comes from the element's name attribute, defaulting to empty.
				columnName = reader.getAttrAsString("name", "");
			}
		}

	}

	/**
	 * 写属性.
	 *
	 * @param writer xml写者
	 */
	public void writeXML(XMLPrintWriter writer) {
		// CNUMBER is written for every value except -1, including the default 0.
		if(columnNumber != -1) {
			writer.startTAG("CNUMBER").textNode(String.valueOf(columnNumber));
			writer.end();
		}

		// Null or empty names are omitted, so reading the XML back leaves columnName unset.
		if(StringUtils.isNotEmpty(columnName)) {
			writer.startTAG("CNAME").textNode(columnName == null ? "" : columnName);
			writer.end();
		}

		if (compare != null) {
			compare.writeXML(writer);
		}
	}

	/**
	 * 克隆.
	 *
	 * @return 克隆.
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone is shallow; the Compare is cloned so that each copy can change its right
		// value independently.
		CommonCondition cc = (CommonCondition) super.clone();
		if (compare != null) {
			cc.compare = (Compare) this.compare.clone();
		}
		return cc;
	}

	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo = super.createJSON();

		// Unlike writeXML, an empty name is still written here, while columnNumber 0 is left out.
		if(columnName != null) {
			jo.put("columnname",columnName);
		}
		if(columnNumber != 0){
			jo.put("columnNumber", columnNumber);
		}
		if (compare != null) {
			jo.put("compare", compare.createJSON());
		}
		return jo;

	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {
		// Only keys that are present overwrite fields, so absent keys keep the current values; a
		// present compare key is replaced with a newly parsed instance.
		if(jo.has("columnname")) {
			columnName = jo.getString("columnname");
		}
		if(jo.has("columnNumber")){
			columnNumber = jo.getInt("columnNumber");
		}
		if(jo.has("compare")) {
			Compare compare = new Compare();
			compare.parseJSON(jo.getJSONObject("compare"));
			this.compare = compare;
		}

	}
}
