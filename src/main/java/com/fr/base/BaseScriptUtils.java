/*
 * Collects, as plain strings, the names that a compare value, a formula or a parameter list
 * depends on: cell references in their ColumnRow text form, followed by parameter names.
 */
package com.fr.base;

import com.fr.data.core.Compare;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseScriptUtils {
    
    /**
     * 返回对一个比较结果的依赖
     * 
     * @param compare
     *            比较对象
     * @return 依赖于
     */
    public static String[] getDependenceByCompare(Compare compare) {
        Object valueObject = compare.getValue();
        // A formula value contributes its references and parameters, a parameter value contributes
        // its own name, and any other value contributes nothing.
        if (valueObject instanceof FormulaProvider) {
            return getDependenceByFormula(((FormulaProvider) valueObject).getContent());
        } else if (valueObject instanceof ParameterProvider) {
            return new String[]{((ParameterProvider) valueObject).getName()};
        }
        return new String[0];
    }
    
    /**
     * 返回公式的依赖
     * 
     * @param formulaString
     *            公式
     * @return 公式依赖的列表
     */
    public static String[] getDependenceByFormula(String formulaString) {
        List dependenceList = new ArrayList();
        try {
            ColumnRow[] cellList = CalculatorUtils.relatedColumnRowArray(formulaString);
            for (int i = 0; i < cellList.length; i++) {
                dependenceList.add(cellList[i].toString());
            }
            dependenceList.addAll(Arrays.asList(Calculator.relatedParameters(formulaString)));
        } catch (ANTLRException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return (String[]) dependenceList.toArray(new String[dependenceList.size()]);
    }
    
    public static String[] getDependenceByParameter(Parameter[] defaultParameters) {
        List parameterList = new ArrayList();
        // Names are copied in array order with duplicates kept; a null array throws.
        for (int i = 0; i < defaultParameters.length; i++) {
            parameterList.add(defaultParameters[i].getName());
        }
        return (String[]) parameterList.toArray(new String[parameterList.size()]);
    }
}
