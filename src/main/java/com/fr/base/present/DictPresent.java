/*
 * A cell display that replaces a raw value with its entry from a Dictionary, recursing into arrays
 * so each element is looked up on its own. The dictionary is the only state. It also supplies
 * dependency and correlation analysis, is read from and written to XML, decides equality, and is
 * deep-copied on clone. Without a dictionary the class behaves like AbstractPresent.
 */
package com.fr.base.present;

import com.fr.base.BaseFormula;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 显示问题，就是处理参数和返回对象的事情
 * 
 */
public class DictPresent extends AbstractPresent implements Sharable {

    /**
     * This may be null; every method checks for that and falls back to the parent behaviour.
     */
    private Dictionary dict;

    public DictPresent() {

    }

    public DictPresent(Dictionary dict) {
        this.dict = dict;
    }

    public Dictionary getDictionary() {
        return dict;
    }

    public void setDictionary(Dictionary dict) {
        this.dict = dict;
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
        if (dict == null || value == null) {
            // The parent unwraps a formula to its result, so computed values still show without a
            // dictionary.
            return super.present(value, calculator);
        }

        if (value instanceof BaseFormula) {
            value = ((BaseFormula) value).getResult();
        }

        Object index = null;
        if (value instanceof FArray) {
            FArray fArray = new FArray();
            FArray vFArray = (FArray) value;
            for (int i = 0; i < vFArray.length(); i++) {
                // Each element goes through the full present call, so nested arrays and formulas
                // are handled too; with 1 mapped to One and no entry for 2, [1, 2] becomes [One,
                // 2].
                fArray.simpleAdd(present(vFArray.elementAt(i), calculator));
            }
            index = fArray;
        } else if (value instanceof JSONArray) {
            // The JSON array is turned into an FArray from its recursive list and then handled by
            // the branch above.
            index = this.present(new FArray(((JSONArray) value).toRecurseList()), calculator);
        } else {
            index = dict.get(value, calculator);
        }
        // A null lookup keeps the value, already unwrapped from any formula, instead of showing
        // nothing.
        return index == null ? value : index;
    }

    public Object present(Object value, Calculator calculator, ColumnRow cr) {
        // A dictionary lookup does not need the cell position, so it is ignored.
        return present(value, calculator);
    }

    /**
     * 分析关联单元格
     * 
     * @param columnRow 当前列行
     * 
     */
    public void analyzeCorrelative(CalculatorProvider calProvider, ExTool exTool, ColumnRow columnRow) {
        if (dict != null){
            dict.analyzeCorrelative(calProvider, exTool, columnRow);
        }
    }

    /**
     * 获取数据的依赖
     * 
     * @return 依赖数组
     * 
     */
    public String[] dependence(CalculatorProvider calProvider) {
        if (dict == null) {
            return super.dependence(calProvider);
        }

        return dict.dependence(calProvider);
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
            // Both tag names are accepted; any other child tag is skipped and leaves dict
            // unchanged.
            if ("Dictionary".equals(tagName) || "Dict".equals(tagName)) {
                dict = DataCoreXmlUtils.readXMLDictionary(reader);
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
        if (dict != null) {
            DataCoreXmlUtils.writeXMLDictionary(writer, dict);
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
        return obj instanceof DictPresent && ComparatorUtils.equals(dict, ((DictPresent) obj).dict);
    }

    /**
     * 克隆对象
     * 
     * @return 克隆对象
     * 
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        DictPresent dp = (DictPresent) super.clone();

        // 字典
        if (dict != null) {
            // The dictionary is deep-copied so the clone and the original can be edited
            // separately.
            dp.dict = (Dictionary) dict.clone();
        }
        return dp;
    }
}
