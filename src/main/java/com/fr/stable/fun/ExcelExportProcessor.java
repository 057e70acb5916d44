package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * excel导出的处理
 */
public interface ExcelExportProcessor extends Immutable {

    /**
     * 是否导出为xlsx
     *
     * @return 是否
     */
    boolean isExportAsXLSX();
}
