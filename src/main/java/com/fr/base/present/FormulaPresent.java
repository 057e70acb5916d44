/*
 * A cell display that runs a user formula over the cell's value. The value is exposed through a
 * temporary namespace, the formula is evaluated at a given cell position, and the result replaces
 * the value. The formula text is the only state; it is never null and may carry a leading equals
 * sign, which is stripped before use.
 */
package com.fr.base.present;

import com.fr.base.BaseFormula;
import com.fr.general.ComparatorUtils;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 显示问题，就是处理参数和返回对象的事情
 * 
 */
public class FormulaPresent extends AbstractPresent {
    // 公式内容
    private String formulaContent = "";

    public FormulaPresent() {

    }

    public FormulaPresent(String formulaContent) {
        setFormulaContent(formulaContent);
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        // Null becomes an empty string, which keeps the startsWith and blank checks free of null.
        if (formulaContent == null) {
            formulaContent = "";
        }

        this.formulaContent = formulaContent;
    }

    /**
     * 处理一下参数和结果值
     * 
     * @param value 值
     * 
     * @return 返回对象
     * 
     */
    public Object present(Object value, Calculator calculator) {
        // The calculator's current cell is used as the evaluation position.
        return present(value, calculator, calculator.getLocator().getCurrent());
    }

    public Object present(Object value, Calculator calculator, ColumnRow cr) {

        // A blank formula or a null value skips evaluation and only unwraps a formula result.
        if (StringUtils.isBlank(formulaContent) || value == null) {
            return super.present(value, calculator);
        }

        if (value instanceof BaseFormula) {
            value = ((BaseFormula) value).getResult();
        }
        CurrentValueNameSpace son = new CurrentValueNameSpace(value);
        calculator.pushNameSpace(son);

        String str = getPureFormulaContent();

        // The locator moves to cr so relative references in the formula resolve against that cell.
        calculator.getLocator().update(cr);
        try {
            value = calculator.evalValue(str);
        } catch (PageCalRelationRuntimeException e) {
            // 包装为分页计算对象
            value = new PageCalObj(calculator.exStatement(calculator.getLocator().getCurrent(), str));
        } catch (UtilEvalError e) {
            // The log shows the formula with exactly one leading equals sign, and the unwrapped
            // value is returned unchanged.
            FineLoggerFactory.getLogger().error("Present Formula Error, " + ((formulaContent.startsWith("=")) ? formulaContent : ("=" + formulaContent)) + " : " + e.getMessage(), e);
        } finally {
            // Removing the namespace in finally keeps the value from leaking into later
            // evaluations, even after an exception.
            calculator.removeNameSpace(son);
        }

        return value;

    }

    /**
     * 分析关联单元格
     * 
     * @param columnRow 当前列行
     * 
     */
    public void analyzeCorrelative(CalculatorProvider calProvider, ExTool exTool, ColumnRow columnRow) {
        // Relation creation is on only around this statement, so analysing it records the cells
        // that the formula depends on.
        exTool.setCreateRelation(true);
        calProvider.exStatement(columnRow, getPureFormulaContent());
        exTool.setCreateRelation(false);
    }

    private String getPureFormulaContent() {
        // For example, "=A1*2" becomes "A1*2", and text without the sign is used as it is.
        return formulaContent.startsWith("=") ? formulaContent.substring(1) : formulaContent;
    }

    /**
     * 读取资源
     * 
     * @param reader 读取器
     * 
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("Content".equals(tagName)) {
                String content = reader.getElementValue();
                // A missing element value keeps the previous content instead of setting null.
                if (content != null) {
                    formulaContent = content;
                }
            }
        }
    }

    /**
     * 写资源
     * 
     * @param writer 输出流
     * 
     */
    public void writeXML(XMLPrintWriter writer) {
        if (StringUtils.isNotBlank(formulaContent)) {
            writer.startTAG("Content").textNode(getFormulaContent()).end();
        }
    }

    /**
     * 是否相等的判断
     * 
     * @param obj 比较的另一个对象
     * 
     * @return 是否相同的结果
     * 
     */
    public boolean equals(Object obj) {
        return obj instanceof FormulaPresent && ComparatorUtils.equals(this.formulaContent, ((FormulaPresent) obj).formulaContent);
    }
}
