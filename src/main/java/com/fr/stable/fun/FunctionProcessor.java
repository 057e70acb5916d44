/*
 * Deprecated description of a function: an ID, a display name and a localization key, plus hooks
 * that record function use.
 */
package com.fr.stable.fun;

/**
 * 函数处理器
 */
@Deprecated
public interface FunctionProcessor {
	/**
	 * 标识.
	 */
	public final static String XML_TAG = "FunctionProcessor";

	/**
	 * 报表或数据集的函数
	 */
	FunctionProcessor DEFAULT = new FunctionProcessor() {
		/**
		 * 获取ID
		 * @return 唯一性的ID,不能为空
		 */
		@Override
		public int getId() {
			// DEFAULT reports ID 0 and an empty locale key, and both recordFunction calls do
			// nothing, so it can stand in where no real processor is set.
			return 0;
		}

		@Override
		public void recordFunction(FunctionProcessor processor) {

		}

		@Override
		public void recordFunction(int id) {

		}

		@Override
		public String getLocaleKey() {
			return "";
		}
	};

	/**
	 * 获取ID
	 * @return 唯一性的ID,不能为空
	 */
	public int getId();

	/**
	 * 描述
	 * @return 名称，不能为空
	 */
	public String toString();

	/**
	 * Redeclaring toString does not force implementations to write it, since every object inherits
	 * one.
	 */
	void recordFunction(FunctionProcessor processor);

	void recordFunction(int id);

	/**
	 * 返回本地化key
	 * @return
	 */
	public String getLocaleKey();

}
