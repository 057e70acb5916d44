/*
 * Dictionary whose candidate keys and mapped values are both formulas evaluated per call with the
 * key bound as current value. getValue stores its argument in key, rebuilds candidates from
 * produceFormula, and evaluates executeFormula only if the argument is among them. getKVS rebuilds
 * candidates from whatever key the last getValue stored, or null before any call.
 */
package com.fr.data.impl.formuladic;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.List;

public class BothDependKey extends AbstractFormulaDicHandler {
    private String executeFormula;
    private String produceFormula;
    private Object key;
    private Calculator cal;

    public BothDependKey(String executeFormula, String produceFormula, Calculator cal) {
        this.executeFormula = executeFormula;
        this.produceFormula = produceFormula;
        this.cal = cal;
    }

    /**
     * A single non-array result becomes a one-element list, so an empty produce formula yields one
     * null candidate.
     */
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
        int length = cd.size();
        for (int i = 0; i < length; i++) {
            if (ComparatorUtils.equals(v, cd.get(i))) {
                // $$$ is bound only while executeFormula runs and removed afterwards, so later
                // evaluations on the shared calculator don't see it.
                cal.set("$$$", v);
                Object o = produce(cal, v, executeFormula);
                cal.remove("$$$");
                return o;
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
            Object v = cd.get(i);
            if (size > 0) {
                cal.set("$$$", v);
            }
            list.add(new Dictionary.MV(v, produce(cal, v, executeFormula)));
            cal.remove("$$$");
        }
        return list;
    }
}
