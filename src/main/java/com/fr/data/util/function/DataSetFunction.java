/*
 * Evaluates data set formula calls such as select, group and find. resolveDatasetFunction picks a
 * handler from the lower-cased function name, and subclasses supply the handlers against their own
 * data source. The protected helpers form the shared pipeline those handlers use: first they
 * narrow row numbers, by an indexed key lookup or by a per-row condition. Then they turn each kept
 * row into a result value, taken from a column or from an evaluated expression. Row-wise steps
 * move a SingleRowNameSpace to each row before evaluating, so the calculator resolves column names
 * against that row.
 */
package com.fr.data.util.function;

import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.parser.DatasetFunctionCall;
import com.fr.script.Calculator;
import com.fr.script.GroupResultSequenceNameSpace;
import com.fr.stable.InterpreterError;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.Arrays;

/**
 * 解析数据集函数
 */
public abstract class DataSetFunction {

	public DataSetFunction() {
		super();
	}
	
	
	/**
	 * Names are matched case-insensitively; select and selectfirst take the same 'S' path and
	 * differ only in how the result is unwrapped below, and likewise xselect and xselectfirst.
	 */
	public Object resolveDatasetFunction(DatasetFunctionCall fncall) {
		String name = fncall.getFnName().toLowerCase();
		
		Object result = null;
		
		if("select".equals(name)) {
			result = resolveFunction(fncall.getSourceName(), fncall.getArguments(), 'S');
		}else if("find".equals(name)) {
			result = resolveFunction(fncall.getSourceName(), fncall.getArguments());
		} else if("selectfirst".equals(name)) {
            result = resolveFunction(fncall.getSourceName(), fncall.getArguments(), 'S');
		} else if("group".equals(name)) {
			result = resolveFunction(fncall.getSourceName(), fncall.getArguments(), 'G');
		} else if ("xselect".equals(name)) {
			result = resolveXFunction(fncall.getSourceName(), fncall.getArguments(), 'S');
		} else if ("xselectfirst".equals(name)) {
			result = resolveXFunction(fncall.getSourceName(), fncall.getArguments(), 'S');
		} else if ("xgroup".equals(name)) {
			result = resolveXFunction(fncall.getSourceName(), fncall.getArguments(), 'G');
		} else if ("colcount".equals(name)) {
			// colcount, colname and value return at once and skip the FArray unwrapping; column
			// still passes through it.
			return resolveColumnCount(fncall.getSourceName(), fncall.getArguments());
		} else if ("colname".equals(name)) {
			return resolveColumnName(fncall.getSourceName(), fncall.getArguments());
		} else if ("column".equals(name)) {
			result = resolveColumn(fncall.getSourceName(), fncall.getArguments());
		} else if ("value".equals(name)) {
			return resolveValue(fncall.getSourceName(), fncall.getArguments());
		} else {
			// Unknown names are logged and give null rather than throwing.
			FineLoggerFactory.getLogger().error("not supported function name: " + name);
			return null;
		}
		
		if (result instanceof FArray) {
			FArray fa = (FArray) result;
			// Both selectfirst and xselectfirst end with this suffix: they return the first
			// element, or null for an empty array.
			if (name.endsWith("selectfirst")) {
				return fa.length() > 0 ? fa.elementAt(0) : null;
			}
			else {
				// Other names collapse a one-element array to its element, so a single matching
				// row gives a plain value, while zero or several elements stay an FArray.
				return fa.length() == 1 ? fa.elementAt(0) : fa;
			}
		}
		
		return result;
	}
	
	public abstract Object resolveFunction(String tableName, Node[] nodes) ;
	public abstract Object resolveFunction(String tableName, Node[] nodes, char selectOrGroup) ;
	public abstract Object resolveXFunction(String tableName, Node[] nodes, char selectOrGroup) ;
	
	public abstract Object resolveColumnCount(String sourceName, Node[] nodes);

	public abstract Object resolveColumnName(String sourceName, Node[] nodes);

	public abstract Object resolveColumn(String sourceName, Node[] nodes);

	public abstract Object resolveValue(String sourceName, Node[] nodes);
	/*
	 * (filed,v) -> int[]
	 *  find的过滤
	 */

	protected int[] fn_source_filter(Node filed_node, Node v_node,int[] relativeRowArray, DefaultIndexDataModel dim, Calculator cal){
		// Narrows the key lookup to rows that are also in relativeRowArray; the intersection
		// helper is named for sorted arrays, so both sides are meant to be in ascending row order.
		int[] rowarray = fn_source_filter(filed_node, v_node, dim, cal);

		// If either side is empty there are no common rows, so the intersection is skipped.
		if(rowarray.length == 0 || relativeRowArray.length == 0){
			return new int[0];
		}else{
			return StableUtils.intersectSortedIntArray(rowarray, relativeRowArray);
		}
	}


	protected int[] fn_source_filter(Node filed_node, Node v_node, DefaultIndexDataModel dim, Calculator cal) {
			try {
				// A null field node yields no rows; the node's text is taken literally as the
				// column name.
				if(filed_node != null) {
					String columnName = filed_node.toString();
					int columnIndex = dim.getColumnIndex(columnName);
					// The value node is evaluated once, and the index model returns every row
					// whose cell in that column matches the key.
					return dim.getAllRowByKey(cal.evalValue(v_node), columnIndex);
				}
			} catch (Exception ex) {
				// Any failure, such as an unknown column or an evaluation error, is logged and
				// turned into an empty row set.
				String info = "error happens at calculate formula\n"
							+ "formula expression is " + v_node + "\n"
							+ "error message is " + ex.getMessage();
				FineLoggerFactory.getLogger().error(info, ex);
			}
			
		return new int[0];
	}


	/**
	 * Keeps the rows of fromRowArray, in their original order, for which exp evaluates to exactly
	 * Boolean.TRUE; a null exp returns the input array unchanged.
	 */
	protected int[] fn_source_filter(Node exp, int[] fromRowArray, SingleRowNameSpace nameSpace, Calculator cal) {
			/*
			 * 逐行计算条件公式, 保留结果为true的行
			 */
			if(exp != null) {
				IntList il = new IntList();
				for(int i = 0; i < fromRowArray.length; i++) {
					int currentRow = fromRowArray[i];
					// Moving the name space to this row is what makes column names inside exp read
					// this row's cells.
					nameSpace.setRowIndex(currentRow);
					try {
						Object filter_ret = cal.evalValue(exp);
						if (Boolean.TRUE.equals(filter_ret)) {//条件的计算结果为true才去增加
							il.add(currentRow);//返回数据结果。
						}
					} catch (UtilEvalError e) {
						// A row whose condition fails to evaluate is logged and dropped, not
						// treated as true.
						String info = "error happens at calculate formula\n"
									+ "formula expression is " + exp + "\n"
									+ "error message is " + e.getMessage();
						FineLoggerFactory.getLogger().error(info, e);
					}
				}
				fromRowArray = il.toArray();//到上面循环结束,于是有了返回的数据结果.
			}
		return fromRowArray;
	}
	
	/**
	 * Builds one value per row of validRow, in the same order, trying three ways in turn: the node
	 * text as a column name or #n, then the node's evaluated value as a column name, then
	 * evaluating the node once per row.
	 */
	protected Object[] fn_cc_ex_result(Node resultNode, int[] validRow, DataModel dm, SingleRowNameSpace nameSpace, Calculator cal) {
			Object[] fnResult = new Object[validRow.length];
			
			String ffff = resultNode.toString();
			// Integer.MIN_VALUE marks that no column was found; col_name_2_col_index returns it
			// when lookup fails.
			int col = Integer.MIN_VALUE;
			col = col_name_2_col_index(dm, ffff);
			// Any index from -1 up is accepted and only the MIN_VALUE marker falls through; #0
			// maps to -1.
			if (col >= -1) {
				for(int i = 0; i < validRow.length; i++){
					fnResult[i] = DataCoreUtils.getTableDataValue(dm, validRow[i], col);
				}
				return fnResult;
			}
			
			//结果列形如(args[2]),("order")等，下面的代码将其计算，然后将结果值转换为字符串作为列名，若失败则跳过。
			try{
                // For example, a node like args[2] that evaluates to "price" is looked up as the
                // column price.
                Object returnObjectName = cal.evalValue(resultNode);
                col = col_name_2_col_index(dm,  String.valueOf(returnObjectName));
                if(col >= -1){
                    for(int i = 0; i < validRow.length; i++){
                        fnResult[i] = DataCoreUtils.getTableDataValue(dm, validRow[i], col);
                    }
                    return fnResult;
                }
			} catch(UtilEvalError | InterpreterError ee){
			   //不能被当做列名
			}
        
            // Last resort: evaluate the node once per row and store each result.
            dealWithLeft(resultNode, validRow, nameSpace, cal, fnResult);
            return fnResult;
	}

    /**
     * Fills fnResult[i] with the value of exp at row fromRowArray[i], with a
     * GroupResultSequenceNameSpace pushed on the calculator for the loop and removed after it.
     */
    private void dealWithLeft(Node exp, int[] fromRowArray, SingleRowNameSpace nameSpace, Calculator cal, Object[] fnResult) {
        GroupResultSequenceNameSpace tns = new GroupResultSequenceNameSpace();
        cal.pushNameSpace(tns);
        for(int i = 0; i < fromRowArray.length; i++){
            int fromRow = fromRowArray[i];
            nameSpace.setRowIndex(fromRow);
            try {
                Object ret = cal.evalValue(exp);
                fnResult[i] = ret;
            } catch (UtilEvalError e) {
                // An evaluation error leaves this slot null and moves on to the next row.
                String info = "error happens at calculate formula\n"
                            + "formula expression: \"" + exp + "\"\n"
                            + "error message: " + e.getMessage();
                FineLoggerFactory.getLogger().error(info, e);
            } catch(InterpreterError ee){
                String info = "\"" + exp + "\" can not be resolved as a column\n"
                        + "formula expression: \"" + exp + "\"\n"
                        + "error message: " + ee.getMessage();
                FineLoggerFactory.getLogger().error(info, ee);
                // An unresolvable name fills every slot, including ones already computed, with the
                // expression text and stops the loop.
                Arrays.fill(fnResult, exp.toString());
                break;
            }
        }
        cal.removeNameSpace(tns);
    }

    /**
     * True only for '#' followed by at least one character, each of which StableUtils.isNum
     * accepts; e.g. #12 is true, while # and #a1 are false.
     */
    private static boolean isAllNum(String str) {
        if(StringUtils.isEmpty(str) || str.length() < 2){
            return false;
        }else if(str.charAt(0) != '#'){
            return false;
        }
        int len = str.length();
        for(int i = 1; i < len; i++){
            if(!StableUtils.isNum(str.charAt(i))){
                return false;
            }
        }
        return true;
    }

    /**
     * Turns a column name or a #n reference into a zero-based column index, or Integer.MIN_VALUE
     * when none applies; lookup errors are logged, not thrown.
     */
    protected int col_name_2_col_index(DataModel dm, String ffff) {
        int col = Integer.MIN_VALUE;
        if(!isAllNum(ffff)){
            try {
                col = dm.getColumnIndex(ffff);
            } catch (TableDataException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }else{
            // #n counts from 1, so #3 becomes index 2; the range check also lets #0 through as -1,
            // and values above the column count keep the MIN_VALUE marker.
            int indexBase0 = Integer.parseInt(ffff.substring(1));
            try {
                if(indexBase0 <= dm.getColumnCount() && indexBase0 >= 0){
                    col = indexBase0 - 1;
                }
            } catch (TableDataException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return col;
    }
}
