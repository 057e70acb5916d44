/*
 * Dictionary that evaluates executeFormula once at construction but rebuilds candidate keys from
 * produceFormula on each call, with key bound as current value. getValue stores its argument in
 * key before rebuilding, so getKVS builds its candidates from the key of the last getValue call,
 * or from null before any call.
 */
package com.fr.data.impl.formuladic;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Produce Formula Depend Key: 设置生成公式，公式可以根据键值依赖关联
 */
public class PFDependKey extends AbstractFormulaDicHandler {
    private String executeFormula;
    private String produceFormula;
    private Object key;
    private Calculator cal;
    private Object executeResult = null;

    public PFDependKey(String executeFormula, String produceFormula, Calculator cal) {
        this.executeFormula = executeFormula;
        this.produceFormula = produceFormula;
        this.cal = cal;
        // Computed without any bound key, so every matching key maps to this same value.
        executeResult = produce(this.cal, executeFormula);
    }

    private List createCandidate() {
        Object o = produce(cal, key, produceFormula);
        FArray fa;
        if (o instanceof FArray) {
            fa = (FArray) o;
        } else {
            fa = new FArray(new Object[]{o});
        }
        return fa.toList();
    }

    @Override
    public Object getValue(Object v) {
        this.key = v;
        List cd = createCandidate();
        for (int i = 0; i < cd.size(); i++) {
            if (ComparatorUtils.equals(v, cd.get(i))) {
                // getValue(v) returns executeResult only when v is among the candidates produced
                // with v itself as current value; otherwise it returns null.
                return executeResult;
            }
        }
        return null;
    }

    @Override
    public List getKVS() {
        List cd = createCandidate();
        List list = new ArrayList(cd.size());
        int size = cd.size();
        for (int i = 0; i < size; i++) {
            if (size > 0) {
                Object v = cd.get(i);
                list.add(new Dictionary.MV(v, executeResult));
            }
        }
        return list;
    }
}
