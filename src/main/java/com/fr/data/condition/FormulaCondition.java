/*
 * Holds a formula and treats a value or a data row as matching when the formula evaluates to
 * something ComparatorUtils.equals judges equal to Boolean.TRUE. For a single value, eval pushes a
 * CurrentValueNameSpace holding that value onto the calculator, evaluates through the given
 * action, and always pops the namespace in finally. For a table, evalTableData first lets the
 * parent narrow the rows, then reuses one SingleRowNameSpace, moving its row index and current
 * value before each row's evaluation. Dependence, column-row shifting, correlation analysis and
 * XML all work on the same formulaContent field.
 */
package com.fr.data.condition;

import com.fr.base.BaseScriptUtils;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.EvalFormulaAction;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 演算值为逻辑值的表达式.
 * 能够在运行时对数据集中每行设值,并根据表达式的结果判断该行是否满足条件.
 */
public class FormulaCondition extends AbstractCondition {
	
	/**
	 * Can be null after the no-arg constructor; the constructor and setter keep a leading "=",
	 * while readXML strips it.
	 */
	private String formulaContent;
    
    /**
     * 构造函数.
     */
    public FormulaCondition() {
    	super();
    }

    /**
     * 构造函数.
     * 
     * @param formulaContent 表达式内容.
     */
    public FormulaCondition(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * 返回表达式内容.
     * @return 表达式内容.
     */
    public String getFormula() {
        return formulaContent;
    }

    /**
     * 设置表达式内容.
     * @param formulaContent 表达式内容.
     */
    public void setFormula(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * 返回表达式的依赖列表
     * 
     * @param provider
     *            对于计算窗口的引用.表达式将在provider中进行计算.
     * @return 该表达式所依赖的名字枚举
     */
    public String[] dependence(CalculatorProvider provider) {
        return BaseScriptUtils.getDependenceByFormula(formulaContent);
    }

    /**
     * 把所有单元格对象单元格列标及行标加上ColumnRow绝对互移
     */
    public void modColumnRow(ModColumnRowProvider mcr) {
        // Replaces the stored text with the rewritten statement, so later evaluation and XML
        // output use the shifted references.
        formulaContent = mcr.mod_fm_statement(formulaContent);
    }

    /**
     * 返回某个对象是否满足本表达式的条件.
     * 
     * @param value
     *            Cursor或者Value或者FormulaProvider
     * @param provider
     *            对于计算窗口的引用.
     * @return 是否满足表达式的条件
     */
    public boolean eval(Object value, CalculatorProvider provider) {
    	return eval(value, provider, EvalFormulaAction.EVAL_STRING);
    }
    
    /**
     * 返回某个对象是否满足本表达式的条件.
     * 
     * @param value
     *            Cursor或者Value或者FormulaProvider
     * @param provider
     *            对于计算窗口的引用.
     * @return 是否满足表达式的条件
     */
    public boolean eval(Object value, CalculatorProvider provider, EvalFormulaAction action) {
        // A FormulaProvider is unwrapped to its computed result, so the formula sees a plain value
        // rather than the formula object.
        if (value instanceof FormulaProvider) {
            value = ((FormulaProvider) value).getResult();
        }
        CurrentValueNameSpace cvns = new CurrentValueNameSpace(value);
        // The namespace makes the value visible to the formula; removing it in finally keeps it
        // out of later evaluations even when evaluation throws.
        provider.pushNameSpace(cvns);
        try {
            value = action.eval(provider, getFormula());
            return ComparatorUtils.equals(Boolean.TRUE, value);
        } catch (Exception e) {
        	// Errors are logged rather than thrown, and control falls through to return false, so
        	// a failing formula rejects the value.
        	FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            provider.removeNameSpace(cvns);
        }

        return false;
    }
    
    /**
     * 分析单元格的相互引用, 不初始化，直接分析;
     * @param provider 计算表达式窗口.
     * @param exTool界面交互对象.
     * @param cr位置.
     */
    public void analyzeCorrelative(CalculatorProvider provider, ExTool exTool, ColumnRow cr){
        // Relation creation is switched on only around this one statement.
        exTool.setCreateRelation(true);
        provider.exStatement(cr, getPureFormulaContent());
        exTool.setCreateRelation(false);
    }
    
    private String getPureFormulaContent(){
    	// Strips a single leading "=", e.g. "=A1>3" becomes "A1>3".
    	return formulaContent.startsWith("=") ? formulaContent.substring(1) : formulaContent;
    }
    
    /**
     * 根据给定的Cursor数据集，计算此过滤条件下各行是否成立
     * 
     * @param data
     *            给定Cursor数据集
     * @param filterRows Index直接把拿来继续用
     * @param index
     *            当前行列Index
     * @param provider
     *            表达式条件
     * @return 满足条件的行号
     */
    public int[] evalTableData(DataModel data, int[] filterRows, int index,
            CalculatorProvider provider) {
        // The parent may already narrow the rows; it runs before the null checks below, so it can
        // receive null data or provider.
        filterRows = super.getFilterRows(data, index, filterRows, provider);;
        
        if (data == null || provider == null) {            
            return new int[0];
        }
        
        int rc = 0;
        try {
        	// If the count fails, rc stays 0, every row fails the bounds check below, and the
        	// result is empty.
        	rc = data.getRowCount();
        } catch (TableDataException e) {
        	FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        if(filterRows == null) {
        	// A null row list is replaced by IntList.range(rc), standing for the whole table.
        	filterRows = IntList.range(rc);
        }
        IntList filterList = new IntList();        

        // One namespace serves every row; its row index is set before each evaluation.
        SingleRowNameSpace srns = new SingleRowNameSpace(data, Integer.MIN_VALUE, null);
        provider.pushNameSpace(srns);
        
        for(int i = 0; i < filterRows.length; i++) {
        	final int row = filterRows[i];
            // Out-of-range rows are skipped, e.g. with rc=5 and filterRows {2,7} only row 2 is
            // evaluated.
            if (row < 0 || row >= rc) {
                continue;
            }
            try {
            	// Row index and current value must both be updated before evaluating, so the
            	// formula sees this row and its value in column index.
            	srns.setRowIndex(row); //刷新当前行
            	srns.setCurrentValue(data.getValueAt(row, index));
            	if(ComparatorUtils.equals(Boolean.TRUE, provider.evalValue(getFormula()))) {
                	filterList.add(row);
                }
            } catch (Exception e) {
            	// A failing row is logged and left out; the loop goes on with the next row.
            	FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        provider.removeNameSpace(srns);

        // Kept rows follow the order of filterRows, and a row listed twice that passes appears
        // twice.
        return filterList.toArray();
    }

    /**
     * Override equals
     * 
     * @param obj
     *            对象值
     * @return 是否等于
     */
    public boolean equals(Object obj) {
        // Only the formula text takes part in equality.
        if (obj != null && obj instanceof FormulaCondition) {
            return ComparatorUtils.equals(((FormulaCondition) obj).getFormula(), getFormula());
        }
        return false;
    }

    /**
     * 读取过滤条件
     * 
     * @param reader
     *            输入流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
        	String con = reader.getElementValue();
        	if (StringUtils.isNotBlank(con)) {
        		// Blank values leave the previous formula in place; a leading "=" is removed, so
        		// "=SUM(A1)" is stored as "SUM(A1)".
        		formulaContent = con.startsWith("=") ? con.substring(1) : con;
			}
        }
    }

    /**
     * 输出过滤条件
     * 
     * @param writer
     *            输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // A blank formula writes no tag, so reading the output back leaves the field untouched.
        if(StringUtils.isNotBlank(formulaContent))
        	writer.startTAG("Formula").textNode(getFormula()).end();
    }

    /**
     * 在数组条件设置中显示的信息
     * @return 信息内容
     */
    @Override
    public String toString() {
        return formulaContent;
    }

    /**
     * 公式条件不输出JSON.
     * @return null
     */
    @Override
    public JSONObject createJSON() throws Exception {
        // Returns null instead of a JSON object.
        return null;
    }

    /**
     * 公式条件不解析JSON.
     */
    @Override
    public void parseJSON(JSONObject jo) throws Exception {
    }
}
