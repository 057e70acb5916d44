/*
 * Supplies dictionary key/value pairs and key lookups computed from two formula strings, a produce
 * formula and an execute formula. Setting either formula re-checks whether it depends on other
 * cells. Those two flags then choose which FormulaValueProducer variant initFvp builds. get and
 * entrys both pass through initFvp, then ask that producer for one value or for the whole pair
 * list. entrys stores the list in kvs and exposes it through an iterator that reads that field.
 * Both formulas are also reported as dependencies, registered as relations, and written to and
 * read from XML child tags.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.data.AbstractDict;
import com.fr.data.impl.formuladic.BothDependKey;
import com.fr.data.impl.formuladic.EFDependKey;
import com.fr.data.impl.formuladic.EitherDependKey;
import com.fr.data.impl.formuladic.FormulaValueProducer;
import com.fr.data.impl.formuladic.PFDependKey;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.List;

/**
 * 用于产生 key/value的公式函数。
 */
public class FormulaDictionary extends AbstractDict {

    /**
     * FormulaDict
     */
    public static final String XML_TAG = "FormulaDict";
    /**
     * EFormulaDict
     */
    public static final String E_XML_TAG = "EFormulaDict";
    /**
     * isPFDynamic
     */
    private boolean isPFDynamic = true;
    /**
     * isEFDynamic
     */
    private boolean isEFDynamic = true;
    /**
     * 值产生器
     */
    private FormulaValueProducer fvp = null;
    /**
     * 数据来源的公式
     */
    private String produceFormula;
    /**
     * 数据等式的公式
     */
    private String excuteFormula;
    /**
     * key/value集合
     */
    private transient List kvs;


    /**
     * getProduceFormula
     *
     * @return 产生公式
     */
    public String getProduceFormula() {
        return produceFormula;
    }

    /**
     * setProduceFormula
     *
     * @param formula 产生公式
     */
    public void setProduceFormula(String formula) {
        this.produceFormula = formula;
        // The flag is recomputed on every set, so it always matches the current text; initFvp
        // reads it to decide whether the producer must be rebuilt on each call.
        isPFDynamic = isDynamicFormula(this.getProduceFormula());
    }

    /**
     * getExcuteFormula
     *
     * @return 执行过程中公式
     */
    public String getExcuteFormula() {
        return excuteFormula;
    }

    /**
     * setExcuteFormula
     *
     * @param formula 执行过程中公式
     */
    public void setExcuteFormula(String formula) {
        this.excuteFormula = formula;
        isEFDynamic = isDynamicFormula(this.getExcuteFormula());
    }

    /**
     * 判断公式是否是动态的
     *
     * @param formula 公式
     * @return  是否是动态的
     */
    private boolean isDynamicFormula(String formula) {
        // A missing formula counts as dynamic, which is also the initial value of both flags, so a
        // dictionary read from XML without one of the tags keeps treating that formula as dynamic.
        if (formula == null) {
            return true;
        }

        // Text that cannot be a formula keeps this empty array and is therefore static; a formula
        // is static only when analysing its content after the first character finds no
        // dependencies.
        String[] dependences = new String[0];
        if (StableUtils.canBeFormula(formula)) {
            dependences = BaseScriptUtils.getDependenceByFormula(formula.substring(1));
        }

        return dependences.length > 0;
    }

    /**
     * getDependences
     * @param provider 切换Dict的过程中计算字典依赖的单元格
     * @return 字典依赖
     */
    public String[] dependence(CalculatorProvider provider) {
        // Collects the execute formula's dependencies, then the produce formula's, and appends
        // both after those of the base dictionary, so the result order is base, execute, produce.
        String[] excuteDependence = new String[0];
        if (StableUtils.canBeFormula(excuteFormula)) {
            excuteDependence = BaseScriptUtils.getDependenceByFormula(excuteFormula.substring(1));
        }
        String[] produceDependence = new String[0];
        if (StableUtils.canBeFormula(produceFormula)) {
            produceDependence = BaseScriptUtils.getDependenceByFormula(produceFormula.substring(1));
        }
        String[] pc = ArrayUtils.addAll(excuteDependence, produceDependence);

        return ArrayUtils.addAll(super.dependence(provider), pc);
    }


    /**
     * entrys
     *
     * @return Iterator
     */
    public Iterator entrys(Calculator calculator) {
        // A non-null calculator always forces a rebuild of the list; with a null calculator the
        // last built list is reused, and a build happens only when reset() has cleared it or none
        // exists yet.
        if (calculator != null || kvs == null) { //参数不为空必须要再创建一次kvs!
            createKVS(calculator);
        }
        return new EntryIterator();
    }

    public Iterator entrys(Calculator calculator, int startRow, int endRow) {
        // The row bounds are ignored and the full list is produced.
        return entrys(calculator); //这里返回所有数据即可
    }

    /**
     * When the produce formula is dynamic, a new producer is built on every call with the current
     * calculator. When it is static, an existing producer is kept and one is created only while
     * fvp is null, so later calculators are not passed to it.
     */
    private void initFvp(Calculator calc) {
        if (isPFDynamic) {
            if (isEFDynamic) {
                fvp = new BothDependKey(excuteFormula, produceFormula, calc);
            } else {
                fvp = new PFDependKey(excuteFormula, produceFormula, calc);
            }
        } else {
            if (isEFDynamic) {
                if(fvp == null) {
                    fvp = new EFDependKey(excuteFormula, produceFormula, calc);
                }
            } else {
                if (fvp == null) {
                    fvp = new EitherDependKey(excuteFormula, produceFormula, calc);
                }
            }
        }
    }

    /**
     * get
     * @param key 键
     * @param calc 计算器
     * @return Object
     */
    public Object get(Object key, Calculator calc) {
        // Locking on the dictionary keeps the producer choice and the lookup together, so another
        // thread's initFvp cannot replace fvp between the two steps.
        synchronized (this) {
            initFvp(calc);
            return fvp.getValue(key);
        }
    }

    /**
     * reset
     */
    public void reset() {
        // Clearing the list makes the next entrys call with a null calculator rebuild it; the
        // producer in fvp is left as it is.
        kvs = null;
    }

    private void createKVS(Calculator calc) {
        initFvp(calc);
        kvs = fvp.getKVS();
    }

    /**
     * keyProduce
     * @param calc 计算器
     * @return List
     */
    private List keyProduce(Calculator calc) {
        // Evaluates the produce formula into a list of keys. An array result becomes its elements
        // and any other result becomes a single-element list, so an empty formula or a failed
        // evaluation yields a list holding one null.
        if (calc == null) {
            calc = Calculator.createCalculator();
        }
        Object key = null;
        Object value = null;
        try {
            if (StringUtils.isNotEmpty(produceFormula)) {
                value = calc.evalValue(produceFormula);
            }
        } catch (UtilEvalError e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        FArray fArray = null;
        if (value instanceof FArray) {
            fArray = (FArray) value;
        } else {
            fArray = new FArray(new Object[]{value});
        }
        return fArray.toList();
    }

    /**
     * 返回根据key产生的value
     *
     * @param key  主键
     * @param calc 计算器
     * @return Object
     */
    private Object valueProduce(Object key, Calculator calc) {
        // Starts from the key itself, so with no execute formula, or when evaluation throws, the
        // key is returned as its own value.
        Object val = key;
        try {
            if (StringUtils.isNotEmpty(excuteFormula)) {
                val = calc.evalValue(excuteFormula);
            }
        } catch (UtilEvalError e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return val;
    }


    /**
     * 分析相关性
     *
     * @param pp 计算器
     * @param tool  关联工具
     * @param cr 列行
     */
    public void analyzeCorrelative(CalculatorProvider pp, ExTool tool, ColumnRow cr) {
        // Relation creation is switched on only around the two statements, so each reference in
        // the formulas is recorded against cr; the formulas are passed without a leading '='.
        tool.setCreateRelation(true);
        if (StringUtils.isNotEmpty(produceFormula)) {
            pp.exStatement(cr, getPureFormulaContent(produceFormula));
        }

        if (StringUtils.isNotEmpty(excuteFormula)) {
            pp.exStatement(cr, getPureFormulaContent(excuteFormula));
        }
        tool.setCreateRelation(false);
    }

    /**
     * 读取公式内容
     * @param formula 公式
     * @return 公式字符串
     */
    private String getPureFormulaContent(String formula) {
        return formula.startsWith("=") ? formula.substring(1) : formula;
    }

    /**
     * readXML
     *
     * @param reader 输入xml
     */
    public void readXML(XMLableReader reader) {
        // Called once per child node. Only the two formula tags are picked up here, and going
        // through the setters keeps the dynamic flags in step with the loaded text.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (FormulaDictionary.XML_TAG.equals(reader.getTagName())) {
                setProduceFormula(reader.getElementValue());
            } else if (FormulaDictionary.E_XML_TAG.equals(reader.getTagName())) {
                setExcuteFormula(reader.getElementValue());
            }
        }
    }


    /**
     * writeXML
     *
     * @param writer 输出xml
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Null and empty formulas are both omitted. When the output is read into a new dictionary,
        // an empty formula therefore comes back as null and its flag keeps the default dynamic
        // value.
        if (StringUtils.isNotEmpty(produceFormula)) {
            writer.startTAG(XML_TAG).textNode(produceFormula).end();
        }
        if (StringUtils.isNotEmpty(excuteFormula)) {
            writer.startTAG(E_XML_TAG).textNode(excuteFormula).end();
        }

    }

    /**
     * equals
     *
     * @param obj 对象
     * @return 相等返回true
     */
    public boolean equals(Object obj) {
        // Equality depends only on the two formula strings; the cached pairs, the producer and the
        // flags are ignored.
        return obj instanceof FormulaDictionary
                && ComparatorUtils.equals(((FormulaDictionary) obj).excuteFormula, this.excuteFormula)
                && ComparatorUtils.equals(((FormulaDictionary) obj).produceFormula, this.produceFormula);

    }


    /**
     * Reads the outer kvs field on every call rather than holding a copy, so an iterator sees
     * whatever list the dictionary holds at that moment; remove does nothing.
     */
    private class EntryIterator implements Iterator {
        private int next = 0;


        public boolean hasNext() {
            return next < kvs.size();
        }

        public Object next() {
            return kvs.get(next++);
        }

        public void remove() {
            ;
        }

    }
}
