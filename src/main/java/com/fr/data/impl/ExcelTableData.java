/*
 * A configured Excel data set. It holds the file path, a parameter list and two flags in config
 * holders, reads and writes them as XML, and builds the data model that loads the file.
 * createDataModel first resolves the parameters against the calculator and stores them back. It
 * then picks the model: the plus model when the POI support check passes, otherwise a model from a
 * registered processor, or a plain ExcelDataModel when there is no processor.
 */
package com.fr.data.impl;

import com.fr.base.ExcelUtils;
import com.fr.base.Parameter;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.data.ExcelDataModelProcessor;
import com.fr.data.impl.excelplus.ExcelDataModelPlus;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Excel 数据集
 */
public class ExcelTableData extends FileTableData implements XMLable, DirectoryConnectionContainer {
    // 参数向量
    private XmlColConf<Collection<Parameter>> params = XmlHolders.collection(new ArrayList<Parameter>(), Parameter.class);

    // 第一行是列名
    private Conf<Boolean> needColumnName = Holders.simple(false);
    // excel参数值从jnlp参数里面取还是从fsp自定义参数里面取
    private Conf<Boolean> isFromEnv = Holders.simple(true);


    /**
     * 构造函数
     */
    public ExcelTableData() {

    }

    /**
     * 获取参数
     *
     * @return 参数
     */
    public Parameter[] getParams() {
        // Copies the holder's collection into a new array on every call.
        Collection<Parameter> collection = this.params.get();
        return collection.toArray(new Parameter[collection.size()]);
    }

    /**
     * 设置参数
     *
     * @param params 参数
     */
    public void setParams(Parameter[] params) {
        this.params.set(ArrayUtils.toList(params));
    }

    /**
     * 返回该数据集的参数。
     *
     * @param ca report计算环境
     * @return 参数
     */
    public Parameter[] getParameters(Calculator ca) {
        return this.getParams();
    }

    /**
     * 根据数据集配置信息构造ExcelDataModel
     *
     * @param ca report计算环境
     * @return 数据集
     */
    public DataModel createDataModel(Calculator ca) {
        // Parameters resolved in the current calculator replace the stored ones whenever there are
        // any, so building a model also changes this data set's configuration. With no parameters,
        // nothing is stored.
        Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(ca, getParams()));
        if (ps.length > 0) {
            setParams(ps);
        }
        // 带指定版本的第三方Jar包情况下
        if (ExcelUtils.checkThirdJarSupportPOI()) {
            return new ExcelDataModelPlus(getFilePath(), needColumnName.get(), getParams());
        }else {
            // Looks up a plugin-supplied processor by name; it is null when no plugin registers
            // one.
            ExcelDataModelProcessor excelDataModelProcessor = (ExcelDataModelProcessor) ((ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore))
                    .getSingle("ExcelDataModelProcessor");
            if(!filePath.get().contains("http") && isFromEnv.get()) {
                if(excelDataModelProcessor != null) {
                    return excelDataModelProcessor.getExcelDataModel(getFilePath(),needColumnName.get(), getParams());
                }
                return new ExcelDataModel(getFilePath(), needColumnName.get(), getParams());
            }else {
                if(excelDataModelProcessor != null) {
                    return excelDataModelProcessor.getExcelDataModel(getFilePath(),needColumnName.get(),getParams());
                }
                return new ExcelDataModel(getFilePath(), needColumnName.get(), getParams());
            }
        }
    }

    /**
     * 取得文件路径
     *
     * @return 文件路径
     */
    public String getFilePath() {
        return filePath.get();
    }

    /**
     * 设置文件路径
     *
     * @param filePath 文件路径
     */
    public void setFilePath(String filePath) {
        this.filePath.set(filePath);
    }


    /**
     * 是否需要列名
     *
     * @return 是需要列名
     */
    public boolean needColumnName() {
        return needColumnName.get();
    }

    /**
     * 设置是否需要列名
     *
     * @param needColumnName 是需要列名
     */
    public void setNeedColumnName(boolean needColumnName) {
        this.needColumnName.set(needColumnName);
    }

    /**
     * 读取xml文件
     *
     * @param reader xml读取器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ExcelTableDataAttr".equals(tagName)) {
                String filePath;
                // Each attribute is applied only when present, so a missing attribute keeps the
                // current value. Flags become true only for the exact string "true".
                if ((filePath = reader.getAttrAsString("filePath", null)) != null) {
                    this.filePath.set(filePath);
                }
                String needColumnName;
                if ((needColumnName = reader.getAttrAsString("needColumnName", null)) != null) {
                    this.needColumnName.set(ComparatorUtils.equals(needColumnName, "true"));
                }
                // excel参数值从jnlp参数里面取还是从fsp自定义参数里面取
                String isFromEnv;
                if ((isFromEnv = reader.getAttrAsString("isFromEnv", null)) != null) {
                    this.isFromEnv.set(ComparatorUtils.equals(isFromEnv, "true"));
                }
            } else if ("Parameters".equals(tagName)) {
                final List<Parameter> tmpParameterList = new ArrayList<Parameter>();
                // Collects only the Parameter children; other child tags are ignored.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ("Parameter".equals(reader.getTagName())) {
                            tmpParameterList.add((Parameter) StableXMLUtils.readParameter(reader));
                        }
                    }
                });
                // An empty Parameters element leaves the existing parameters in place rather than
                // clearing them.
                if (!tmpParameterList.isEmpty()) {
                    this.params.set(tmpParameterList);
                }

            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the same attribute names that readXML reads under ExcelTableDataAttr.
        writer.startTAG("ExcelTableDataAttr")
                .attr("needColumnName", needColumnName())
                .attr("isFromEnv", isFromEnv.get().booleanValue())
                .attr("filePath", getFilePath())
                .end();
        // The parameters are written through StableXMLUtils after the attribute tag.
        StableXMLUtils.writeParameters(writer, getParams());
    }

    /**
     * 判断相等
     *
     * @param obj 比较的另一个对象
     * @return 返回比较结果是否相等
     */
    public boolean equals(Object obj) {

        // super.equals must agree in addition to the three local fields.
        return obj instanceof ExcelTableData
                && super.equals(obj)
                && this.needColumnName == ((ExcelTableData) obj).needColumnName
                && this.isFromEnv == ((ExcelTableData) obj).isFromEnv
                && ComparatorUtils.equals(this.filePath, ((ExcelTableData) obj).filePath);
    }


    /**
     * 设置是否从jnlp里面取值
     *
     * @param isFromEnv 是否从jnlp里面取值
     */
    public void setFromEnv(boolean isFromEnv) {
        this.isFromEnv.set(isFromEnv);
    }

    public Object clone() throws CloneNotSupportedException {
        // Each Conf holder is cloned here so that the copy does not share holders with the
        // original and can be changed on its own.
        ExcelTableData cloned =  (ExcelTableData) super.clone();
        cloned.filePath = (Conf<String>) this.filePath.clone();
        cloned.params = (XmlColConf<Collection<Parameter>>) this.params.clone();
        cloned.isFromEnv = (Conf<Boolean>)this.isFromEnv.clone();
        cloned.needColumnName = (Conf<Boolean>)this.needColumnName.clone();
        return cloned;
    }


}
