/*
 * Keeps a table data's parameters in an XML-backed collection holder and reads, writes, compares
 * and clones them. getParameters returns the stored providers, or defers to the overridable
 * processParameters when none are stored. Both createDataModel overloads end in the
 * single-argument createDataModel, which subclasses supply.
 */
package com.fr.data;

import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractParameterTableData extends com.fr.base.AbstractTableData {

    private static final long serialVersionUID = 7017455818551821178L;
    /**
     * Calculator attribute key under which the row limit passed to createDataModel is stored.
     */
    public static final CalculatorKey ROW_COUNT = CalculatorKey.createKey("rowCount");
    // 第一次执行的时候都没有为parameters赋值也就获得不到对应的参数值
    protected XmlColConf<Collection<ParameterProvider>> parameters;

    public AbstractParameterTableData() {
        super();
        // Starts with an empty collection, so getParameters takes the processParameters path until
        // parameters are set or read.
        this.parameters = XmlHolders.collection(new ArrayList<ParameterProvider>(), ParameterProvider.class);
    }

    public ParameterProvider[] getParameters(Calculator calculator) {

        Collection<ParameterProvider> parameterProviderList = this.parameters.get();

        // Stored providers are returned as they are, without evaluation; only the empty case goes
        // through processParameters.
        if (parameterProviderList.size() == 0) {
            // 如果没有parameters的值,那么执行对ps的处理,适用于第一次直接取值.
            return this.processParameters(calculator);
        } else {
            return parameterProviderList.toArray(new ParameterProvider[parameterProviderList.size()]);
        }
    }

    public void setParameters(ParameterProvider[] ps) {
        this.parameters.set(ArrayUtils.toList(ps));
    }

    /**
     * Same effect as setParameters; subclasses can call it to seed defaults.
     */
    protected void setDefaultParameters(ParameterProvider[] ps) {
        this.parameters.set(ArrayUtils.toList(ps));
    }

    protected ParameterProvider[] processParameters(Calculator calculator) {
        Collection<ParameterProvider> parameterList = this.parameters.get();
        ParameterProvider[] ps = parameterList.toArray(new ParameterProvider[parameterList.size()]);
        // Hands the stored providers, as an array, to Calculator.processParameters and returns its
        // result without storing it.
        return Calculator.processParameters(calculator, ps);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("Parameters".equals(reader.getTagName())) {
                final List tmpParameterList = new ArrayList();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ("Parameter".equals(reader.getTagName())) {
                            tmpParameterList.add(StableXMLUtils.readParameter(reader));
                        }
                    }
                });
                // An empty or absent set of Parameter elements keeps the parameters already held.
                if (!tmpParameterList.isEmpty()) {
                    this.parameters.set(tmpParameterList);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        Collection<ParameterProvider> parameterList = this.parameters.get();
        ParameterProvider[] ps = parameterList.toArray(new ParameterProvider[parameterList.size()]);
        StableXMLUtils.writeParameters(writer, ps);
    }

    public boolean equals(Object obj) {
        // Equality rests only on the parameter holders.
        return obj instanceof AbstractParameterTableData
                && ComparatorUtils.equals(this.parameters, ((AbstractParameterTableData) obj).parameters);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AbstractParameterTableData tmpTableData = (AbstractParameterTableData) super.clone();
        // The copy gets a clone of the holder instead of the holder reference copied by
        // super.clone.
        tmpTableData.parameters = (XmlColConf<Collection<ParameterProvider>>) this.parameters.clone();
        return tmpTableData;
    }

    /**
     * 获取DataModel, 重写的时候不推荐动态变换数据源风格(即内定死多少列多少行) 不推荐在数据填报报表块中使用.
     * 
     * @param calculator
     * @param tableDataName
     * @return
     */
    @Override
    public DataModel createDataModel(Calculator calculator, String tableDataName) {
        // The table data name is ignored.
        return this.createDataModel(calculator);
    }

    /**
     * 获取DataModel, 重写的时候不推荐动态变换数据源风格(即内定死多少列多少行) 推荐在数据填报报表块中使用
     * 
     * @param calculator
     * @param limitNumToShow
     *            限制显示的数据条数
     * @return 数据模型
     */
    @Override
    public DataModel createDataModel(Calculator calculator, int limitNumToShow) {
        // The limit is passed on only as this calculator attribute, for the single-argument
        // createDataModel to read.
        calculator.setAttribute(ROW_COUNT, limitNumToShow);

        return createDataModel(calculator);
    }
}
