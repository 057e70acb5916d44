/*
 * Base for filter conditions that gives every Condition method an inert default: eval is false,
 * evalTableData and dependence return empty arrays, JSON output is an empty object, and the XML,
 * column-row and formula hooks do nothing. The one helper with real logic, getFilterRows, lets a
 * plugin-registered DataModelFilterProcessor narrow the candidate rows before a subclass applies
 * its own test. Subclasses override what they support, and the three-argument eval forwards to the
 * two-argument one.
 */
package com.fr.data.condition;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.data.impl.IndexDataModelFilterImpl;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.general.data.EvalFormulaAction;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONObject;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 抽象的过滤条件.
 */
public abstract class AbstractCondition implements Condition {
	@SuppressWarnings("unused")
	private boolean emptyFlag;

	@Override
	public boolean eval(Object obj, CalculatorProvider cal) {
		// Default rejects every object; subclasses override this to test a value.
		return false;
	}

    /**
     * @param obj 过滤对象
     * @param cal 计算器
     * @param action 公式取不到值时调用的回调
     */
	@Override
	public boolean eval(Object obj, CalculatorProvider cal,EvalFormulaAction action) {
		// The action callback is dropped, so subclasses that override only the two-argument form
		// are reached on this path too.
		return eval(obj,cal);
	}
	
	@Override
	public void analyzeCorrelative(CalculatorProvider cal, ExTool tool, ColumnRow columnRow) {

	}

	/*
	 * 对指定的数据模型进行过滤.
	 */
	@Override
	public int[] evalTableData(DataModel dm, int[] src, int columnIndex, CalculatorProvider cal) {
		return new int[0];
	}
	
	/**
	 * 支持外部扩展使用条件上条件,需要有插件支持
	 * @param dm			数据模型
	 * @param columnIndex	列
	 * @param src			数据的行号
	 * @param cal			计算器
	 * @return  过滤后的行号
	 */
	protected int[] getFilterRows(DataModel dm, int columnIndex, int[] src, CalculatorProvider cal){
		// Without the extra-class plugin agent the source rows come back unchanged, including a
		// null src.
		ExtraClassManagerProvider extraClassManager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
		if(extraClassManager != null){
			// A plugin-provided processor takes priority; without one, IndexDataModelFilterImpl is
			// used.
			DataModelFilterProcessor provider = (DataModelFilterProcessor)extraClassManager.getSingle("DataModelFilterProcessor");
			if(provider == null){
				provider = new IndexDataModelFilterImpl();
			}
			// Passes this condition so the processor can evaluate it; columnIndex is not
			// forwarded.
			return provider.getFilterRowsByIndex(this, dm, src, cal);
		} else{
			return src;
		}
	}

	@Override
	public String[] dependence(CalculatorProvider cal) {
		return new String[0];
	}

	@Override
	public void modColumnRow(ModColumnRowProvider axis) {
	}
	
	public void modColumnRow(MOD_COLUMN_ROW axis) {
	}

    /**
	 *	调用formula的value并重设给formula
	 */
	public void formula2Value(Calculator cal){
	}

	/**
	 * 替换Formula中的字段名
	 * @param processor
	 */
	public void dealFormula(FormulaProcessor processor){
	}

	/**
	 * 读取过滤条件属性.
	 *
	 * @param reader xml读取者.
	 */
	@Override
	public void readXML(XMLableReader reader) {
	}

	/**
	 * 写节点的属性的和子节点们.
	 *
	 * @param writer xml写者.
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
	}

	/**
	 * 克隆.
	 *
	 * @return 克隆.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow Object clone; subclasses with mutable fields deep-copy them, as CommonCondition
		// does with its Compare.
		return super.clone();
	}

	@Override
	public JSONObject createJSON() throws Exception {
		// Returns a fresh empty object so subclasses can call super and add their own keys.
		return new JSONObject();
	}

	@Override
	public void parseJSON(JSONObject jo) throws Exception {

	}

}
