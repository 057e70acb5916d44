/*
 * Holds an ordered list of table data names, each paired by index with an optional condition
 * formula, plus a list of defined parameters. When a data model is built, the defined parameters
 * are pushed into the calculator as a name space. Each condition is then evaluated in order, and
 * the data models of the tables whose condition is empty or evaluates to Boolean.TRUE are combined
 * into one union model. Adding, removing, clearing, XML reading and writing act on the name list
 * and the formula list together.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通过分析一系列 表的分析
 * 每个表都有一个简单的判断条件。如果满足则执行，否则过.
 * 条件公式是如果为空或者返回结果为true。否则不执行。
 * List<String> 公式 List<String> 表
 *
 */
public class ConditionTableData extends MultiTDTableData {
    /**
     * Condition formulas parallel to the inherited table name list: entry i guards table i, and a
     * null or empty entry means the table is always included.
     */
    private ColConf<Collection<String>> formulaContentList = Holders.collection(new ArrayList<String>(), String.class);
    /**
     * Parameters declared on this table data; in createDataModel each takes the calculator's
     * current value for its name, or else its own default.
     */
    private XmlColConf<Collection<Parameter>> defineParameters = XmlHolders.collection(new ArrayList<Parameter>(), Parameter.class);


    /**
     * 增加表
     *
     * @param name 表名
     * @return false 表示不存在
     */
    public boolean addTableData(String name) {
        // Adds the table with no condition, so it is always part of the union.
        return addTableData(name, null);
    }

    /**
     * 增加表
     *
     * @param name 表名
     * @return false 表示不存在
     */
    public boolean addTableData(String name, String conditionFormulaContent) {
        // The formula is appended only when the superclass accepts the name, so the formula list
        // grows in step with the name list.
        if (super.addTableData(name)) {
            formulaContentList.add(conditionFormulaContent);
            return true;
        }

        return false;
    }

    /**
     * 返回参数.
     *
     * @param cal 计算器(不使用)
     * @return 参数
     */
    @Override
    public Parameter[] getParameters(Calculator cal) {
        // Returns the defined parameters regardless of the calculator, the same as
        // getDefineParameters.
        Collection<Parameter> collection = defineParameters.get();

        return collection.toArray(new Parameter[collection.size()]);
    }

    /**
     * 删除表
     *
     * @param name 表名.
     * @return 是否删除成功
     */
    public boolean removeTableData(String name) {
        if (tableDataNameList != null) {
            // The index is looked up before the superclass removes the name, because afterwards it
            // could no longer be found. The formula at that index is dropped so later formulas do
            // not shift onto the wrong tables.
            int index = ((List<String>) tableDataNameList.get()).indexOf(name);
            if (index >= 0) {
                formulaContentList.remove(index);
            }
        }
        return super.removeTableData(name);
    }

    /**
     * 取得条件公式.
     *
     * @param index 索引
     * @return 条件公式.
     */
    public String getConditionContent(int index) {
        // Out-of-range indexes, including negative ones, yield null rather than an exception.
        if (index >= 0 && index < formulaContentList.get().size()) {
            return ((List<String>) formulaContentList.get()).get(index);
        }
        return null;
    }

    /**
     * 清空所有的表
     */
    public void removeAllTableData() {
        // Both lists are replaced together, so no stale formula is left to pair with a table added
        // later.
        tableDataNameList.set(new ArrayList<String>());
        formulaContentList.set(new ArrayList<String>());
    }

    public Parameter[] getDefineParameters() {
        Collection<Parameter> collection = defineParameters.get();

        return collection.toArray(new Parameter[collection.size()]);
    }

    /**
     * 设置参数.
     *
     * @param defineParameters 参数
     */
    public void setDefineParameters(Parameter[] defineParameters) {
        // Stored as a list; getDefineParameters converts it back to an array on every call.
        this.defineParameters.set(ArrayUtils.toList(defineParameters));
    }


    /**
     * Synchronized because a calculator name space is pushed and popped around the whole build; a
     * null calculator or a missing list gives the empty model.
     */
    public synchronized DataModel createDataModel(Calculator cal) {
        if (cal == null || formulaContentList == null
                || tableDataNameList == null) {
            return DataModel.EMPTY_DATAMODEL;
        }
        ParameterMapNameSpace np = null;
        if (!ArrayUtils.isEmpty(this.getDefineParameters())) {
            ParameterProvider[] paras = new ParameterProvider[this
                    .getDefineParameters().length];

            for (int i = 0; i < this.getDefineParameters().length; i++) {
                Parameter p = this.getDefineParameters()[i];
                if (p == null) {
                    continue;
                }
                // Example: a defined parameter area with default North becomes South in the pushed
                // name space when the calculator resolves area to South; if it resolves to null,
                // North is used.
                Object v = cal.resolveVariable(p.getName());
                paras[i] = new Parameter(p.getName());
                if (v != null) {
                    paras[i].setValue(v);
                } else {
                    paras[i].setValue(p.getValue());
                }

            }
            np = ParameterMapNameSpace.create(paras);
            // Pushed so that condition formulas and child tables see these values; the finally
            // block removes it even if a child throws.
            cal.pushNameSpace(np);
        }

        try {

            List<DataModel> dmList = new ArrayList<DataModel>();
            // Stops at the shorter of the two lists, so a name without a formula, or a formula
            // without a name, is ignored.
            for (int i = 0;
                 i < tableDataNameList.get().size() && i < formulaContentList.get().size();
                 i++) {

                String condition = ((List<String>) formulaContentList.get()).get(i);
                try {
                    // A non-empty condition passes only on an exact Boolean.TRUE result. For
                    // conditions [null, a false formula, a true formula], tables 0 and 2 are
                    // unioned and table 1 is skipped.
                    if (!StringUtils.isEmpty(condition)
                            && !Boolean.TRUE.equals(cal.evalValue(condition))) {
                        continue;
                    } else {
                        TableData tableData = super.createTableData(((List<String>) tableDataNameList.get()).get(i), cal);
                        // A name that cannot be resolved contributes an empty model instead of
                        // failing the whole union.
                        if (tableData == null) {
                            tableData = TableData.EMPTY_TABLEDATA;
                        }

                        DataModel dm = tableData.createDataModel(cal);
                        dmList.add(dm);
                    }
                } catch (UtilEvalError e) {
                    // A formula that fails to evaluate is logged and its table is skipped; the
                    // remaining tables are still processed.
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }

            return new UnionDataModel(dmList);
        } finally {
            if (np != null) {
                cal.removeNameSpace(np);
            }
        }
    }

    /**
     * 相等
     */
    public boolean equals(Object object) {
        // Equality also requires matching formula lists and defined parameters on top of the
        // superclass comparison.
        return object instanceof ConditionTableData
                && super.equals(object)
                && ComparatorUtils.equals(
                this.formulaContentList,
                ((ConditionTableData) object).formulaContentList)
                && ComparatorUtils.equals(
                this.defineParameters,
                ((ConditionTableData) object).defineParameters);
    }

    /**
     * 读取Mutil TD
     *
     * @param reader Xml 读写器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Each child node goes to the superclass first; a Parameters node also fills the defined
        // parameters here.
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            final List<Parameter> tmpParameterList = new ArrayList<Parameter>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if ("Parameter".equals(reader.getTagName())) {
                        Parameter para = StableXMLUtils.readParameter(reader);
                        tmpParameterList.add(para);
                    }
                }
            });
            // An empty Parameters element leaves the existing defined parameters in place.
            if (tmpParameterList.size() > 0) {
                defineParameters.set(tmpParameterList);
            }
        }
    }

    protected void readNode(XMLableReader reader) {
        // The FC attribute carries the condition; when it is absent, the table is added with no
        // condition.
        String condition = reader.getAttrAsString("FC", null);

        String name;
        if ((name = reader.getElementValue()) != null) {
            addTableData(name, condition);
        }
    }

    /**
     * 输出
     *
     * @param writer 写出接口
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        StableXMLUtils.writeParameters(writer, this.getDefineParameters());
    }

    protected void writeNode(XMLPrintWriter writer, String name, int i) {
        writer.startTAG("TDName");
        String condition = ((List<String>) formulaContentList.get()).get(i);
        // Blank conditions are not written, so they are read back as null.
        if (StringUtils.isNotBlank(condition)) {
            writer.attr("FC", condition);
        }
        writer.textNode(name).end();
    }

    /**
     * clone
     *
     * @return ConditionTableData
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {

        // The clone receives cloned holders for the formulas and parameters rather than this
        // instance's own holder objects.
        ConditionTableData ins = (ConditionTableData) super.clone();
        ins.formulaContentList = (ColConf<Collection<String>>) formulaContentList.clone();
        ins.defineParameters = (XmlColConf<Collection<Parameter>>) defineParameters.clone();
        return ins;
    }
}
