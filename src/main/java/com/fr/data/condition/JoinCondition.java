package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 组合条件.
 * 组合条件由两部分组成:条件表达式和与前一个条件的逻辑关系(and或者or).
 */
public class JoinCondition implements XMLable {

	/** 逻辑关系(and 或 or) */
	private int join;

	/** 条件表达式 */
	private Condition condition;

	/**
	 * 构造函数
	 */
	public JoinCondition() {
		// Join 0 means "and". toString prints any other value as "or".
		join = 0;
	}

	/**
	 * 构造函数.
	 * 
	 * @param join
	 *            逻辑关系(AND或者OR).
	 * @param condition
	 *            条件表达式.
	 */
	public JoinCondition(int join, Condition condition) {
		this.join = join;

		this.condition = condition;
	}

	/**
	 * 构造函数.会补上默认的组合关系,为先前是”且“的关系.
	 * 
	 * @param condition
	 *            条件表达式.
	 */
	public JoinCondition(Condition condition) {
		// Join keeps its default of 0, so this condition joins with "and".
		this.condition = condition;
	}

	/**
	 * 获取逻辑关系
	 * 
	 * @return 逻辑关系
	 */
	public int getJoin() {
		return join;
	}

	/**
	 * 设置逻辑关系.
	 * 
	 * @param join
	 *            逻辑关系
	 */
	public void setJoin(int join) {
		this.join = join;
	}

	/**
	 * 获取过滤条件
	 * 
	 * @return 过滤条件
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * 设置过滤条件
	 * 
	 * @param condition
	 *            过滤条件
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	
	/**
	 * 分析单元格的相互引用, 不初始化，直接分析;
	 * @param provider 计算表达式窗口.
	 * @param exTool 界面交互对象.
	 * @param cr 位置.
	 */
	public void analyzeCorrelative(CalculatorProvider provider, ExTool exTool, ColumnRow cr){
		// Requires a non-null condition.
		condition.analyzeCorrelative(provider, exTool, cr);
	}

	/**
	 * Override equals
	 * 
	 * @param obj
	 *            对象值
	 * @return 是否等于
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof JoinCondition) {
			JoinCondition condition = (JoinCondition) obj;

			return condition.getJoin() == getJoin() && ComparatorUtils.equals(condition.getCondition(), getCondition());
		}

		return false;
	}

	/**
	 * Reads in the filters..
	 * 
	 * @param reader
	 *            Reads in the conditions..
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// A missing join attribute reads as 0 ("and").
			join = reader.getAttrAsInt("join", 0);
		}

		// Any child tag whose name ends with "Condition" is read as the condition.
		if (reader.isChildNode() && reader.getTagName().endsWith("Condition")) {
			condition = DataCoreXmlUtils.readXMLCondition(reader);
		}
	}

	/**
	 * Writes out the filters..
	 * 
	 * @param writer
	 *            Writes out the conditions..
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("JoinCondition").attr("join", getJoin());

        DataCoreXmlUtils.writeXMLCondition(writer, condition);

		writer.end();
	}

	/**
	 * Clone
	 */
	public Object clone() throws CloneNotSupportedException {
		JoinCondition cd = null;
		cd = (JoinCondition) super.clone();
		cd.join = join;
		if (condition != null) {
			// The condition is cloned too, so the copy shares no mutable condition with this
			// object.
			cd.condition = (Condition) condition.clone();
		}
		return cd;
	}
	
	public String toString(){
		StringBuffer strBuf = new StringBuffer();
		// Only 0 prints as "and". Every other value prints as "or".
		if(getJoin() == 0){
			strBuf.append("and ");
			
		} else {
			strBuf.append("or  ");
			
		}
		strBuf.append(getCondition());
		
		return strBuf.toString();
	}
}
