/*
 * Base class for Excel plugin data processors, reporting API level 1 from currentAPILevel.
 */
package com.fr.data;

import com.fr.stable.fun.mark.API;

/**
 * Excel插件使用的数据处理类，为了确保兼容性使用这个类作为父类
 * 
 * 
 */
@API(level = AbstractExcelDataModelProcessor.CURRENT_LEVEL)
public abstract class AbstractExcelDataModelProcessor implements ExcelDataModelProcessor {

    public static final int CURRENT_LEVEL = 1;

    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }
}
