/*
 * Resolves data set functions against table data looked up by name through the calculator. The
 * shared live data model is tried first; otherwise a model is built from the table data. The find
 * variant wraps the model in DefaultIndexDataModel so rows can be fetched by key, while select and
 * group scan every row with a condition formula instead. Both hand the collected values to a
 * distinct step that wraps them in an FArray, which the base class then unwraps. The column and
 * value lookups return null.
 */
package com.fr.data.util.function;

import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.api.TableDataAssist;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.DeathCycleException;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TableDataSetFunction extends DataSetFunction {

	/**
	 * transient keeps the calculator out of Java serialization; the constructor replaces this
	 * default with its argument.
	 */
	private transient Calculator calculator = Calculator.createCalculator();

	public final static Object CUR_DSNAME = new Object();

	public TableDataSetFunction(Calculator calculator) {
		super();
		this.calculator = calculator;
	}

	/**
	 * 返回计算器
	 */
	public Calculator getCalculator() {
		return calculator;
	}

	/**
	 * 设置计算器
	 */
	public void setCalculator(Calculator calculator) {
		this.calculator = calculator;
	}

	/**
	 * Implements find: nodes[0] is the result, nodes[1] the key column, nodes[2] the key value,
	 * and an optional nodes[3] the distinct flag; fewer than three nodes, no data or no matching
	 * row all give null.
	 */
	public Object resolveFunction(String tableName, Node[] nodes) {
		if (nodes.length == 0 || StringUtils.isBlank(tableName)) {
			return null;
		}

		List cycleList = new ArrayList();

		if (cycleList.contains(tableName)) {
			throw new DeathCycleException(calculator,
					"Death cycle exists at calculating " + tableName);
		}

		// The table name is held in this list while it is computed and removed again in finally.
		cycleList.add(tableName);
		try {

			// Only when the shared live model is null is the named table data asked to create a
			// model.
			DataModel dm = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, tableName);
			if (dm == null) {
				TableData td = TableDataAssist.getTableData(calculator, tableName);
				dm = td == null ? null : td.createDataModel(calculator);
			}
			try {
				if (dm == null || dm.getColumnCount() == 0 || dm.getRowCount() == 0) {
					return null;
				} else {
					// Key lookups in fn_source_filter need an index model, so any other model is
					// wrapped.
					if (!(dm instanceof DefaultIndexDataModel)) {
						dm = new DefaultIndexDataModel(dm);
					}
				}
			} catch (TableDataException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
				return null;
			}

			int[] selectRows = null;
			if (nodes.length > 2) {
				selectRows = fn_source_filter(nodes[1], nodes[2], (DefaultIndexDataModel) dm, calculator);
				if (selectRows.length == 0) {
					return null;
				} else {
					// Row -1 means the name space starts on no row; fn_cc_ex_result moves it row
					// by row when it must evaluate an expression.
					final SingleRowNameSpace sns = new SingleRowNameSpace(dm, -1, null);
					final Object[] ret = fn_cc_ex_result(nodes[0], selectRows, dm, sns, calculator);
					return __fn__distinct__(nodes, ret);
				}
			} else {
				return null;
			}
		} finally {
			cycleList.remove(tableName);
		}
	}

	/**
	 * distinct, 第四个参数决定是否去重, 默认去重
	 */
	private Object __fn__distinct__(Node[] nodes, final Object[] ret) {
		// Distinct is on by default; a fourth argument turns it off unless it evaluates to exactly
		// Boolean.TRUE, and if that argument fails to evaluate, the default stays.
		boolean needDistinct = true;
		if (nodes.length > 3) {
			try {
				needDistinct = Boolean.TRUE.equals(calculator.evalValue(nodes[3]));
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
		if (needDistinct) {
			// 去重
			HashSet distinctValues = new HashSet();
			// A HashSet keeps one copy of equal values but not row order, so [b, a, b] can come
			// out as [a, b].
			for (int i = 0; i < ret.length; i++) {
				distinctValues.add(ret[i]);
			}
			return new FArray(distinctValues.toArray(new Object[0]));
		} else {
			return new FArray(ret);
		}
	}

	/**
	 * complete the function: group select selectfirst
	 * 
	 * @param SorG
	 *            is 'S'(Select) or 'G'(Group)
	 */
	public Object resolveFunction(String tableName, Node[] nodes, char SorG) {
		// select, selectfirst and group all start from every row of the model; the char only
		// decides below whether values are deduplicated.
		if (nodes.length == 0 || StringUtils.isBlank(tableName)) {
			return null;
		}

		List cycleList = new ArrayList();

		if (cycleList.contains(tableName)) {
			throw new DeathCycleException(calculator,
					"Death cycle exists at calculating " + tableName);
		}

		cycleList.add(tableName);

		try {

			DataModel dm = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, tableName);
			if (dm == null) {
				TableData td = TableDataAssist.getTableData(calculator, tableName);
				dm = td == null ? null : td.createDataModel(calculator);
			}

			int[] allRow = null;
			try {
				if (dm == null || dm.getColumnCount() == 0 || dm.getRowCount() == 0) {
					return null;
				} else {
					// All row numbers from 0 to rowCount-1 in order, e.g. 3 rows give [0, 1, 2].
					allRow = IntList.range(dm.getRowCount());
				}
			} catch (TableDataException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
				return null;
			}
			return __fn__filter__(nodes, SorG, dm, allRow);
		} finally {
				cycleList.remove(tableName);
		}
	}

	/**
	 * filter
	 */
	private Object __fn__filter__(Node[] nodes, char SorG, DataModel dm, int[] allRow) {
		// 将名字栈加一层
		final SingleRowNameSpace sns = new SingleRowNameSpace(dm, -1, null);
		// The row name space stays on the calculator only while the condition nodes[1] is
		// evaluated, and finally removes it even if filtering throws.
		calculator.pushNameSpace(sns);
		int[] selectRows = allRow;
		try {

			// With only a result node every row is kept; an empty filter result returns null
			// before any values are read.
			if (nodes.length > 1) {
				selectRows = fn_source_filter(nodes[1], allRow, sns, calculator);
				if (selectRows.length == 0) {
					return null;
				}
			}
		} finally {
			calculator.removeNameSpace(sns);
		}
		final Object[] ret = fn_cc_ex_result(nodes[0], selectRows, dm, sns, calculator);

		return __fn__distinct__(SorG, ret);
	}

	/**
	 * distinct, 只有group才去重
	 */
	private Object __fn__distinct__(char SorG, final Object[] ret) {
		// Only 'G' deduplicates; 'S' keeps one value per selected row, with duplicates and row
		// order.
		if ('G' == SorG) {
			// 去重
			HashSet distinctValues = new HashSet();
			for (int i = 0; i < ret.length; i++) {
				distinctValues.add(ret[i]);
			}
			return new FArray(distinctValues.toArray(new Object[0]));
		} else {
			return new FArray(ret);
		}
	}

	/**
	 * The x variants use the same resolution as the plain ones.
	 */
	public Object resolveXFunction(String tableName, Node[] nodes, char selectOrGroup) {
		return resolveFunction(tableName, nodes, selectOrGroup);
	}

	/**
	 * Column, column count, column name and value are not resolved here and give null.
	 */
	public Object resolveColumn(String sourceName, Node[] nodes) {
		return null;
	}

	public Object resolveColumnCount(String sourceName, Node[] nodes) {
		return null;
	}

	public Object resolveColumnName(String sourceName, Node[] nodes) {
		return null;
	}

	public Object resolveValue(String sourceName, Node[] nodes) {
		return null;
	}

}
