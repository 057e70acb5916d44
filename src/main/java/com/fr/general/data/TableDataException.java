/*
 * Checked exception for table-data failures. Its message is the given info passed to
 * StringUtils.perfectStart with a prefix: the localized table-data error text plus a newline, or,
 * in the three-argument form, a slogan the caller supplies.
 */
package com.fr.general.data;

import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;

/**
 * Table数据异常类
 *
 */
public class TableDataException extends Exception {
    /**
     * 构造函数
     * @param info 异常信息
     */
    public TableDataException(String info) {
        super(StringUtils.perfectStart(info, InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_NS_Exception_Td")+"\n"));
    }

    public TableDataException(String info, Throwable cause) {
        super(StringUtils.perfectStart(info, InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_NS_Exception_Td")+"\n"), cause);
    }

    public TableDataException(String info, Throwable cause, String slogan) {
        super(StringUtils.perfectStart(info, slogan), cause);
    }

}
