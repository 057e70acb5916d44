/*
 * Holds a list of TableData names and an optional filter Condition, both kept in config holders,
 * and from them builds a DecoratedDataModel. At model creation each name is looked up through a
 * NameTableData and its model is built with the same calculator, then models and names are passed
 * in matching order. Parameters are gathered from every named table and from the condition's
 * dependencies. The names and condition are written as XML child tags and read back one child node
 * at a time.
 */
package com.fr.data.impl;

import com.fr.base.AbstractTableData;
import com.fr.base.Parameter;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.ColConf;
import com.fr.data.core.TableDataXmlUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 组合多个TableData的数据集.
 */
public class DecoratedTableData extends AbstractTableData {
    /**
     * 组合的TableData List String元素
     */
    private ColConf<Collection<String>> relatedTableDataNames;

    /**
     * 用于过滤的Condition.
     */
    private Conf<Condition> condition;

    /**
     * 构造函数.
     */
    public DecoratedTableData() {
        this.relatedTableDataNames = Holders.collection(new ArrayList(), String.class);
        this.condition = XmlHolders.obj(null, Condition.class);
    }

    public String[] getRelatedTableDataNames() {
        Collection list = (Collection) this.relatedTableDataNames.get();
        // Returns a new array on each call, so edits to it do not reach the stored collection.
        return (String[]) list.toArray(new String[list.size()]);
    }

    public void setRelatedTableDataNames(String[] tableNames) {
        // Replaces the whole stored collection with the given names.
        this.relatedTableDataNames.set(ArrayUtils.toList(tableNames));
    }

    public Condition getCondition() {
        return this.condition.get();
    }

    public void setCondition(Condition condition) {
        this.condition.set(condition);
    }

    public DataModel createDataModel(Calculator calculatorContext) {
        // Index i of dataModels must correspond to index i of the names passed below, because the
        // decorated model labels rows from model i with name i.
        DataModel[] dataModels = new DataModel[ArrayUtils.getLength(this.getRelatedTableDataNames())];
        for (int i = 0; i < dataModels.length; i++) {
            NameTableData td = new NameTableData(this.getRelatedTableDataNames()[i]);
            dataModels[i] = td.createDataModel(calculatorContext);
        }

        return new DecoratedDataModel(dataModels, this.getRelatedTableDataNames(), this.getCondition(), calculatorContext);
    }

    public DataModel createDataModel(Calculator calculatorContext, String extraString) {
        // The extra argument is ignored; the result is the same as the single-argument form.
        return this.createDataModel(calculatorContext);
    }

    public DataModel createDataModel(Calculator calculatorContext, int extraInt) {
        return this.createDataModel(calculatorContext);
    }

    public Parameter[] getParameters(Calculator calculator) {
        List list = new ArrayList();
        // Parameters from each named table come first, in name order; duplicates across tables are
        // kept as returned.
        if (this.relatedTableDataNames.get().size() > 0) {

            for (int i = 0; i < this.getRelatedTableDataNames().length; ++i) {
                NameTableData nameTable = new NameTableData(this.getRelatedTableDataNames()[i]);
                list.addAll(Arrays.asList(nameTable.getParameters(calculator)));
            }
        }

        if (this.condition != null && this.condition.get() != null) {
            // Each dependency name of the condition becomes a plain Parameter added after the
            // table parameters.
            String[] strings = this.condition.get().dependence(calculator);

            for (int i = 0; i < strings.length; ++i) {
                list.add(new Parameter(strings[i]));
            }
        }

        return (Parameter[]) list.toArray(new Parameter[0]);
    }

    public void writeXML(XMLPrintWriter writer) {
        int len = ArrayUtils.getLength(this.getRelatedTableDataNames());
        for (int i = 0; i < len; i++) {
            // One TDName element per name, in list order, which readXML restores in the same
            // order.
            writer.startTAG("TDName").textNode(this.getRelatedTableDataNames()[i]).end();
        }

        TableDataXmlUtils.writeXMLCondition(writer, condition.get());
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String foundName;
            // Called per child node; blank names are skipped and each accepted name is appended,
            // so reading into an object that already has names adds to them.
            if ("TDName".equals(tagName) && StringUtils.isNotBlank(foundName = reader.getElementValue())) {
                relatedTableDataNames.add(foundName);
            } else if ("Condition".equals(tagName)) {
                condition.set(TableDataXmlUtils.readCondition(reader));
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DecoratedTableData copy = (DecoratedTableData) super.clone();

        if (relatedTableDataNames != null) {
            // Gives the copy its own holder objects in place of the references left by
            // super.clone, so a setter on the copy does not go through the original's holders.
            copy.relatedTableDataNames = (ColConf<Collection<String>>) relatedTableDataNames.clone();
        }
        if (condition != null) {
            copy.condition = (Conf<Condition>) condition.clone();
        }

        return copy;
    }
}
