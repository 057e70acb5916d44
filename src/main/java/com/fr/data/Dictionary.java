package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.Iterator;

/**
 * 数据字典接口。
 */
public interface Dictionary extends XMLable, DependenceProvider {
	String XML_TAG = "Dictionary";

	/** 空的数据字典 */
    @Deprecated
    public static final Dictionary EMPTY_DICT = new AbstractDict() {
        private static final long serialVersionUID = 7548882551923111630L;
        public Iterator entrys(Calculator cal) {
            return Collections.EMPTY_LIST.iterator();
        }

        // The range overload ignores its bounds and returns the same empty iterator.
        public Iterator entrys(Calculator cal, int rowCount, int colCount) {
            return this.entrys(cal);
        }

        public Object get(Object key, Calculator cal) {
            return null;
        }

        public void analyzeCorrelative(CalculatorProvider cal, ExTool et, ColumnRow cr) {

        }

        /**
         * 读XML文件
         *
         * @param reader 读取XML流的对象
         * @see com.fr.stable.xml.XMLableReader
         */

        public void readXML(XMLableReader reader) {
        }

        /**
         * 生成XML文件
         *
         * @param writer 生成XML流的对象
         * @see com.fr.stable.xml.XMLPrintWriter
         */
        public void writeXML(XMLPrintWriter writer) {

        }

		@Override
		public Object clone() throws CloneNotSupportedException {
            return super.clone();
		}
    };

	/**
	 * 根据key值,得到相应的值..
	 * 
	 * @param key
	 *            给定的Key值..
	 * @param cal
	 *            当前的计算器
	 * @return 返回constant
	 */
	Object get(Object key, Calculator cal);

	/**
	 * entrys method
	 * 
	 * @param cal
	 *            the Calculator
	 * @return the Iterator
	 */
	Iterator entrys(Calculator cal);

	/**
	 * 范围遍历MV..
	 * 
	 * @param cal
	 *            the current Calculator
	 * @param from
	 *            the begin rowIndex
	 * @param count
	 *            要取的row的个数
	 * 
	 * @return the Iterator
	 */
	Iterator entrys(Calculator cal, int from, int count);

	/**
	 * 返回当前的条件..
	 * 
	 * @return the condition
	 */
	Condition getCondition();

	/**
	 * 设置当前的条件..
	 * 
	 * @param condition
	 *            the condition
	 */
	void setCondition(Condition condition);

	/**
	 * 刷新
	 */
	void reset();

	/**
	 * 分析相关的依赖
	 * 
	 * @param cal
	 *            计算器
	 * @param et
	 *            分析工具
	 * @param tabprc
	 *            所在的单元格位置
	 */
	public void analyzeCorrelative(CalculatorProvider cal, ExTool et,
			ColumnRow tabprc);

	/**
	 * Pairs a model value with its view value. Equality and hashCode use both fields, with nulls
	 * allowed, so equal models with different views are different entries.
	 */
	public static class MV {

		private Object model, view;

		public MV(Object model, Object view) {
			this.model = model;
			this.view = view;
		}

		public Object getModel() {
			return model;
		}

		public Object getView() {
			return view;
		}

		public int hashCode() {
			return AssistUtils.hashCode(model, view);
		}

		public boolean equals(Object object) {

			return object instanceof MV
					&& ComparatorUtils.equals(((MV) object).model, model)
					&& ComparatorUtils.equals(((MV) object).view, view);
		}
	}
}
