/*
 * Dictionary in which both formulas are evaluated once, at construction, and neither sees a key.
 * Every candidate from produceFormula therefore maps to the same executeResult. getValue returns
 * that result when its argument matches a candidate and null otherwise, and getKVS pairs each
 * candidate with it.
 */
package com.fr.data.impl.formuladic;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Either Depend Key: 按照键值选择候选值，键值和候选值可以设置依赖关联
 */
public class EitherDependKey extends AbstractFormulaDicHandler {
    private String executeFormula;
    private String produceFormula;
    private Calculator cal;

    private List produceFormulaResult = new ArrayList();
    /**
     * Stays null if executeFormula is empty or fails to evaluate, in which case every key maps to
     * null.
     */
    private Object executeResult = null;

    public EitherDependKey(String executeFormula, String produceFormula, Calculator cal) {
        this.executeFormula = executeFormula;
        this.produceFormula = produceFormula;
        this.cal = cal;
        initValues();
    }

    /*
     * 先初始化执行公式和生成候选值的结果
     */
    private void initValues() {
        Object o = null;
        o = produce(cal, produceFormula);
        FArray fa;
        if (o instanceof FArray) {
            fa = (FArray) o;
        } else {
            fa = new FArray(new Object[]{o});
        }
        produceFormulaResult = fa.toList();

        // Evaluated with no current value bound, so executeFormula cannot refer to a key here.
        executeResult = produce(cal, executeFormula);
    }

    @Override
    public Object getValue(Object v) {
        if (!produceFormulaResult.isEmpty()) {
            for (Object obj : produceFormulaResult) {
                if (ComparatorUtils.equals(v, obj)) {
                    return executeResult;
                }
            }
        }
        return null;
    }

    @Override
    public List getKVS() {
        List list = new ArrayList(produceFormulaResult.size());
        int length = produceFormulaResult.size();
        for (int i = 0; i < length; i++) {
            if (length > 0) {
                Object v = produceFormulaResult.get(i);
                list.add(new Dictionary.MV(v, executeResult));
            }
        }
        return list;
    }
}
