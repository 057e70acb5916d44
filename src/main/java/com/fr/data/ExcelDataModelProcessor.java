package com.fr.data;

import com.fr.base.Parameter;
import com.fr.general.data.DataModel;
import com.fr.stable.fun.mark.Mutable;

/**
 * Excel数据集的数据模型提供者(由插件提供)
 */
public interface ExcelDataModelProcessor extends Mutable {

    String XML_TAG = "ExcelDataModelProcessor";

    /**
     * Version of this interface; currentAPILevel reports the version an implementation was written
     * against.
     */
    int CURRENT_LEVEL = 1;

    /**
     * @return 接口的版本
     */
    int currentAPILevel();

    /**
     * @param filePath       文件路径或网址
     * @param needColumnName 是否以第一行作为列名
     * @param parameters     参数
     * @return 数据模型
     */
    DataModel getExcelDataModel(String filePath, boolean needColumnName, Parameter[] parameters);
}
