/*
 * Combines an ordered list of JoinCondition entries, each pairing a child Condition with a join
 * code where 0 means "and". Value evaluation folds left to right: the first child's result starts
 * it and each later child is and-ed or or-ed in, with no precedence, so "A or B and C" means (A or
 * B) and C. Row filtering walks the same list over row-index arrays, narrowing the current rows
 * for "and" and taking a union with a separate evaluation for join code 1. Dependence, column-row
 * shifting, formula conversion and correlation analysis are forwarded to every child in list
 * order.
 */
package com.fr.data.condition;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.EvalFormulaAction;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexDataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 表达式列, 一个列表达式由一个List维护,能够输出自己的XML代码和其下面的所有XML孩子代码. 列表达式中的元素均为JoinCondition,
 * JoinCondition包含表达式和两个该表达式与前面表达式的逻辑关系(AND 或者 OR)
 */
@SuppressWarnings("unchecked")
public class ListCondition extends AbstractCondition {

	/** 列表达式条件集合 */
	private List joinConditionList;

	/**
	 * 构造函数.
	 */
	public ListCondition() {
		joinConditionList = new ArrayList();
	}

	/**
	 * 构造函数.
	 */
	public ListCondition(List joinConditionList) {
		// Stores the caller's list as given; its entries do not pass the checks in
		// addJoinCondition.
		this.joinConditionList = joinConditionList;
	}

	/**
	 * 返回表达式元素的个数.
	 * 
	 * @return 获取数量
	 */
	public int getJoinConditionCount() {
		return joinConditionList.size();
	}

	/**
	 * 增加一个与当前表达值呈"与"的关系(JoinOperatoe=0)的表达式,实际上是构造一个JoinOperatoe=0的JoinOperatoe
	 * 然后将其加入到链表中
	 * 
	 * @param condition
	 *            过滤条件
	 */
	public void addCondition(Condition condition) {
		// Join code 0 is the "and" relation.
		addJoinCondition(new JoinCondition(0, condition));
	}

	/**
	 * 增加一个表达式
	 * 
	 * @param join
	 *            and 或者 or.
	 * @param condition
	 *            过滤条件
	 */
	public void addJoinCondition(int join, Condition condition) {
		addJoinCondition(new JoinCondition(join, condition));
	}

	/**
	 * 增加一个表达式
	 * 
	 * @param joinCondition
	 *            joinCondition
	 */
	public void addJoinCondition(JoinCondition joinCondition) {
		Condition con = joinCondition.getCondition();

		// Entries added here never have a null condition or an empty nested ListCondition; readXML
		// and setJoinCondition add entries without these checks.
		if (con == null) {
			return;
		}

		if (con instanceof ListCondition && ((ListCondition) con).getJoinConditionCount() == 0) {
			return;
		}

		joinConditionList.add(joinCondition);
	}

	/**
	 * 获取表达式.
	 * 
	 * @param i
	 *            索引.
	 * @return 过滤条件, 索引越界时为null
	 */
	public JoinCondition getJoinCondition(int i) {
		// Out-of-range indexes give null rather than throwing.
		if (i < 0 || i >= joinConditionList.size()) {
			return null;
		}

		return (JoinCondition) joinConditionList.get(i);
	}

	/**
	 * 根据索引设置过滤条件.
	 * 
	 * @param i
	 *            索引.
	 * @param condition
	 *            条件.
	 */
	public void setJoinCondition(int i, JoinCondition condition) {
		// Unlike the getter, no bounds check: List.set throws for a bad index.
		joinConditionList.set(i, condition);
	}

	/**
	 * 清除所有的表达式,保留本UI单元的条件信息
	 */
	public void clearJoinConditions() {
		joinConditionList.clear();
	}

	/**
	 * 取依赖.
	 * 
	 * @param provider
	 *            provider
	 * @return 依赖
	 */
	public String[] dependence(CalculatorProvider provider) {
		String[] names = new String[0];

		for (JoinCondition jc : (List<JoinCondition>) joinConditionList) {
			// Each child's names are appended in list order.
			names = ArrayUtils.addAll(names, jc.getCondition().dependence(provider));
		}

		return names;
	}

	/**
	 * 所有的列符改变时，对条件表达中的列符也要变动
	 */
	public void modColumnRow(ModColumnRowProvider mcr) {
		for (JoinCondition jc : (List<JoinCondition>) joinConditionList) {
			jc.getCondition().modColumnRow(mcr);
		}
	}

	@Override
	public void formula2Value(Calculator calculator) {
		for (JoinCondition jc : (List<JoinCondition>) joinConditionList) {
			// Each child must be an AbstractCondition, otherwise the cast throws
			// ClassCastException.
			AbstractCondition cd = (AbstractCondition) jc.getCondition();
			cd.formula2Value(calculator);
		}
	}

	@Override
	public void dealFormula(FormulaProcessor processor) {
		for (JoinCondition jc : (List<JoinCondition>) joinConditionList) {
			// Same cast rule as formula2Value.
			AbstractCondition cd = (AbstractCondition) jc.getCondition();
			cd.dealFormula(processor);
		}
	}

	/**
	 * 返回某个对象是否满足本表达式的条件.
	 * 
	 * @param obj
	 *            对象
	 * @param provider
	 *            计算表达式窗口.
	 * @return 是否通过
	 */
	public boolean eval(Object obj, CalculatorProvider provider) {
		// Defaults to EVAL_STRING, which every child then receives.
		return eval(obj, provider, EvalFormulaAction.EVAL_STRING);
	}

	/**
	 * 返回某个对象是否满足本表达式的条件.
	 * 
	 * @param obj
	 *            对象
	 * @param provider
	 *            计算表达式窗口.
	 * @return 是否通过
	 */
	public boolean eval(Object obj, CalculatorProvider provider, EvalFormulaAction action) {
		return inner_eval(obj, provider, action);
	}

	/**
	 * 分析单元格的相互引用, 不初始化，直接分析;
	 * 
	 * @param provider
	 *            计算表达式窗口.
	 * @param exTool
	 *            界面交互对象.
	 * @param cr
	 *            位置.
	 */
	public void analyzeCorrelative(CalculatorProvider provider, ExTool exTool, ColumnRow cr) {
		int count = getJoinConditionCount();
		for (int i = 0; i < count; i++) {
			getJoinCondition(i).analyzeCorrelative(provider, exTool, cr);
		}
	}

	/**
	 * 根据给定的过滤条件，计算数据列中的行前面返回的行号中哪些满足过滤条件
	 * 
	 * @param data
	 *            数据
	 * @param filterRows
	 *            行数组
	 * @param index
	 *            索引
	 * @param provider
	 *            计算表达式窗口.
	 * @return 返回行号中哪些满足过滤条件
	 */
	public int[] evalTableData(DataModel data, int[] filterRows, int index, CalculatorProvider provider) {
		// The parent may narrow the starting rows first.
		filterRows = super.getFilterRows(data, index, filterRows, provider);;
		int[] emptyInts = new int[0];
		// Only data is checked for null here; provider is passed on as given.
		if (data == null) {
			return emptyInts;
		}
		
		int rc = 0;
		try {
			// If the count fails, rc stays 0 and a null filterRows becomes an empty range.
			rc = data.getRowCount();
		} catch (TableDataException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		int[] rti = filterRows == null ? IntList.range(rc) : filterRows;
		
		int cnt = getJoinConditionCount();
		for (int i = 0; i < cnt; i++) {
			JoinCondition jc = getJoinCondition(i);
			Condition co = jc.getCondition();

			// The first entry ignores its join code; "and" entries evaluate the child over the
			// current rti, so the set only narrows.
			if (i == 0 || jc.getJoin() == 0) { // 首条件或者与关系
				// When the child is a CommonCondition on an index model and rti still has every
				// row, the child's own index lookup on the original filterRows replaces rti before
				// the evaluation below.
				if(co instanceof CommonCondition && data instanceof IndexDataModel && rti.length == rc){
					// rti.length == rc说明仍为初始的全部行
					rti = ((AbstractCondition) co).getFilterRows(data, index, filterRows, provider);

				}
				rti = co.evalTableData(data, rti, index, provider);
			} else if (jc.getJoin() == 1) { // 或关系
				// "Or" entries evaluate the child over filterRows rather than rti, then union with
				// rti; e.g. A keeps {1,2} and B keeps {2,5}, giving the rows {1,2,5}. A join code
				// other than 0 or 1 leaves rti unchanged.
				rti = IntList.unionArray(rti, co.evalTableData(data, filterRows, index, provider));
			}
		}

		// With no entries, this is every row, or the given filterRows, matching inner_eval's true
		// for an empty list.
		return rti;
	}

	/**
	 * 按顺序组合各条件的结果, 首条件之后按与/或关系依次计算.
	 * 
	 * @param obj
	 *            数据值
	 * @param provider
	 *            计算窗口
	 * @return boolean
	 */
	private boolean inner_eval(Object obj, CalculatorProvider provider, EvalFormulaAction action) {
		int cnt = getJoinConditionCount();
		// An empty list accepts every value.
		if (cnt <= 0) {
			return true;
		}
		boolean result = false;
		for (int i = 0; i < cnt; i++) {
			JoinCondition jc = getJoinCondition(i);
			int join = jc.getJoin();

			Condition co = jc.getCondition();

			if (i == 0) {
				// Every condition, the first and the later ones, receives the given action.
				result = co.eval(obj, provider, action);
			} else if (join == 0) {
				// && and || short-circuit, so a child is not evaluated once the running result
				// decides it; e.g. A true, "and" B false, "or" C true gives (true && false) ||
				// true = true. Any non-zero join code counts as "or" here.
				result = result && co.eval(obj, provider, action);
			} else {
				result = result || co.eval(obj, provider, action);
			}
		}

		return result;
	}
	
	/**
	 * Produces e.g. "(a and b or c)"; the first entry's join is not printed, and a null child
	 * prints nothing.
	 */
	public String toString(){
		StringBuffer strBuf = new StringBuffer();
		strBuf.append('(');
		for (int i = 0; i < joinConditionList.size(); i++) {
			JoinCondition jc = (JoinCondition) joinConditionList.get(i);
			if (i != 0) {
				if (jc.getJoin() == 0) {
					strBuf.append(" and ");
				} else {
					strBuf.append(" or ");
				}
			}
			if(jc.getCondition() != null){
				strBuf.append(jc.getCondition().toString());
			}
		}
		strBuf.append(')');
		
		return strBuf.toString();
	}

	/**
	 * Override equals
	 * 
	 * @param obj
	 *            对象值
	 * @return 是否等于
	 */
	public boolean equals(Object obj) {
		// Equality is order-sensitive and compares each entry's join code and child.
		if (obj == null || !(obj instanceof ListCondition)) {
			return false;
		}
		ListCondition selfCondition = (ListCondition) obj;
		if (selfCondition.getJoinConditionCount() != this.getJoinConditionCount()) {
			return false;
		}
		for (int i = 0; i < this.getJoinConditionCount(); i++) {
			if (!ComparatorUtils.equals(selfCondition.getJoinCondition(i), this.getJoinCondition(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 读取过滤条件
	 * 
	 * @param reader
	 *            输入流
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// The attribute event clears old entries, so reading into a reused object does not
			// append to them.
			clearJoinConditions();
		}
		if (reader.isChildNode() && reader.getTagName().equals("JoinCondition")) {
			JoinCondition jc = new JoinCondition();
			// Added before reading and without the checks in addJoinCondition.
			joinConditionList.add(jc);

			reader.readXMLObject(jc);
		}
	}

	/**
	 * 输出过滤条件
	 * 
	 * @param writer
	 *            输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		int cnt = getJoinConditionCount();
		for (int i = 0; i < cnt; i++) {
			// Each entry writes its own JoinCondition tag; no wrapping tag is written here.
			getJoinCondition(i).writeXML(writer);
		}
	}

	/**
	 * 克隆对象
	 * 
	 * @return 克隆结果对象
	 * @throws CloneNotSupportedException
	 *             操作不支持异常
	 */
	public Object clone() throws CloneNotSupportedException {
		// The list is rebuilt from entry clones, so the copy does not share the list or the
		// JoinCondition objects; each JoinCondition clone also clones its child.
		ListCondition cd = (ListCondition) super.clone();
		List conditionList = new ArrayList();
		for (int i = 0; i < this.getJoinConditionCount(); i++) {
			conditionList.add(this.getJoinCondition(i).clone());
		}
		cd.joinConditionList = conditionList;
		return cd;
	}

	/**
	 * 创建JSONObject对象
	 * 
	 * @return JSONObject对象
	 * @throws Exception
	 *             json异常
	 */
	public JSONObject createJSON() throws Exception {
		JSONObject jo = super.createJSON();

		// The array holds only each child's own JSON, with no join codes, and is omitted when the
		// list is empty.
		if (getJoinConditionCount() > 0) {
			JSONArray ja = new JSONArray();
			for (int i = 0; i < this.getJoinConditionCount(); i++) {
				ja.put(this.getJoinCondition(i).getCondition().createJSON());
			}
			jo.put("commonconditions", ja);
		}

		return jo;
	}

	/**
	 * 解析JSON对象
	 * 
	 * @param jo
	 *            JSONObject对象
	 * @throws Exception
	 *             json异常
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		// Parsed entries are appended to existing ones, each as a CommonCondition joined with
		// "and" through addCondition.
		JSONArray ja = jo.getJSONArray("commonconditions");

		for (int i = 0, count = ja.length(); i < count; i++) {
			CommonCondition newCondition = new CommonCondition();
			newCondition.parseJSON(ja.getJSONObject(i));
			this.addCondition(newCondition);
		}
	}
}
