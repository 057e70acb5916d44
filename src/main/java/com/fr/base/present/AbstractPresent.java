package com.fr.base.present;

import com.fr.base.BaseFormula;
import com.fr.base.Style;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;

/**
 * 显示问题，就是处理参数和返回对象的事情
 * 
 */
public abstract class AbstractPresent implements Present {
	/**
	 * 处理一下参数和结果值
	 * 
	 * @param value
	 *            值
	 * 
	 * @return 返回对象
	 * 
	 */
	public Object present(Object value, Calculator calculator) {
		// Formulas are unwrapped to their results; everything else, null included, passes through
		// unchanged.
		if (value instanceof BaseFormula) {
			return ((BaseFormula) value).getResult();
		}

		return value;
	}

	/**
	 * 修改样式
	 * 
	 * @param style
	 *            元素样式
	 * @param value
	 *            值
	 * 
	 * @return 返回修改后的样式
	 * 
	 */
	public Style modifyCellStyle(Style style, Object value) {
		// Style is returned unchanged by default.
		return style;
	}

	/**
	 * 值预处理
	 * 
	 * @param value
	 *            值
	 * @param calculator
	 *            计算器
	 * 
	 */
	public void valuePretreatment(Object value, CalculatorProvider calculator) {
	}

	/**
	 * 分析关联单元格
	 * 
	 * @param calProvider
	 *            计算提供
	 * @param exTool
	 *            提供统计信息的工具
	 * @param columnRow
	 *            当前列行
	 * 
	 */
	public void analyzeCorrelative(CalculatorProvider calProvider, ExTool exTool, ColumnRow columnRow) {
	}

	/**
	 * 获取数据的依赖
	 * 
	 * @param calProvider
	 *            计算提供
	 * @return 依赖数组
	 * 
	 */
	public String[] dependence(CalculatorProvider calProvider) {
		// No dependencies by default: an empty array, never null.
		return new String[0];
	}

	/**
	 * 设计时用到的公式对象
	 * 
	 * @return 公式对象
	 * 
	 */
	public Object getPresentPrototype() {
		// null means there is no design-time prototype.
		return null;
	}

	/**
	 * 克隆对象
	 * 
	 * @return 克隆对象
	 * 
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy. Subclasses with mutable fields copy them after this call, as DictPresent
		// does.
		return super.clone();
	}

	/**
	 * 是否相等的判断
	 * 
	 * @param obj
	 *            比较的另一个对象
	 * 
	 * @return 是否相同的结果
	 * 
	 */
	public boolean equals(Object obj) {
		return true;
	}
}
