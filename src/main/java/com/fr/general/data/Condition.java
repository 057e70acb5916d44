package com.fr.general.data;

import com.fr.json.JSONObject;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowModifier;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * 条件接口
 */
public interface Condition extends ColumnRowModifier, XMLable, DependenceProvider {
    /**
     * xml tag
     * */
    String XML_TAG = "Condition";

    /**
     * 结果
     * @param ob ob
     * @param valueCal valueCal
     * @param action action
     * @return 结果
     */

    public boolean eval(Object ob, CalculatorProvider valueCal, EvalFormulaAction action);

    /**
     * 结果
     * @param ob ob
     * @param valueCal valueCal
     * @return 结果
     */

    public boolean eval(Object ob, CalculatorProvider valueCal);

    /**
     * 分析相互影响的格子
     * @param cal cal
     * @param exTool exTool
     * @param cr cr
     */
    public void analyzeCorrelative(CalculatorProvider cal, ExTool exTool, ColumnRow cr);

    /**
     * 满足条件的
     * @param tableData tableData
     * @param cellColumn cellColumn
     * @param iterator iterator
     * @param cal cal
     * @return 结果
     */
    public int[] evalTableData(DataModel tableData, int[] cellColumn, int iterator, CalculatorProvider cal);

    /**
     * 克隆对象
     * @return 克隆后的对象
     * @throws CloneNotSupportedException 异常
     */
    public Object clone() throws CloneNotSupportedException;

    /**
     * 生成JSONObject对象方便编辑器使用
     * @return json对象
     * @throws Exception 异常
     */
    public JSONObject createJSON() throws Exception;

    /**
     * 将JSONObject对象解析
     * @param jo json对象
     * @throws Exception 异常
     */
    public void parseJSON(JSONObject jo) throws Exception;
}
