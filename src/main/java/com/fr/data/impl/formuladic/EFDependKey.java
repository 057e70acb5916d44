/*
 * Dictionary whose candidate keys come from produceFormula evaluated once at construction with no
 * value bound, while executeFormula is evaluated anew for each key. getValue matches its argument
 * against the cached candidates and evaluates for the first match, returning null if none matches.
 * getKVS evaluates executeFormula for every candidate in order.
 */
package com.fr.data.impl.formuladic;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Execute Formula Depend Key: 按照键值选择执行公式，公式可以设置依赖关联
 */
public class EFDependKey extends AbstractFormulaDicHandler {
    private String executeFormula;
    private String produceFormula;
    private Calculator cal;

    /**
     * Replaced by initValues during construction; an empty produce formula leaves one null
     * candidate, since the null result is wrapped.
     */
    private List produceFormulaResult = new ArrayList();

    public EFDependKey(String executeFormula, String produceFormula, Calculator cal) {
        this.executeFormula = executeFormula;
        this.produceFormula = produceFormula;
        this.cal = cal;
        initValues();
    }

    /*
   * 执行key生成公式，进行值的初始化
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
    }

    @Override
    public Object getValue(Object v) {
        if (!produceFormulaResult.isEmpty()) {
            for (int i = 0; i < produceFormulaResult.size(); i++) {
                if (ComparatorUtils.equals(v, produceFormulaResult.get(i))) {
                    // The key is exposed both as $$$ and as the current value while executeFormula
                    // runs, then $$$ is removed from the shared calculator.
                    cal.set("$$$", v);
                    Object o = produce(cal, v, executeFormula);
                    cal.remove("$$$");
                    return o;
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
            Object v = produceFormulaResult.get(i);
            if (length > 0) {
                cal.set("$$$", v);
            }
            list.add(new Dictionary.MV(v, produce(cal, v, executeFormula)));
            cal.remove("$$$");
        }
        return list;
    }
}
