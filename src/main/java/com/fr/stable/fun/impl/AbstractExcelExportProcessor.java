/*
 * Base Excel export processor with layer index -1 and API level 1. isExportAsXLSX returns false
 * unless a subclass overrides it.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ExcelExportProcessor;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractExcelExportProcessor implements ExcelExportProcessor{

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public boolean isExportAsXLSX() {
        return false;
    }


}
