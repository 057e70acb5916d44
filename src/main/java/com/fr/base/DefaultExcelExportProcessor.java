/*
 * Reports whether Excel export should use the XLSX format: true only when the runtime's major Java
 * version is at least 5 and the POI XSSFWorkbook class can be loaded.
 */
package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.impl.AbstractExcelExportProcessor;

/**
 * 检查导出excel是excel2007还是excel2003
 */
public class DefaultExcelExportProcessor extends AbstractExcelExportProcessor {

    private static final String POI_2007_CLASS = "org.apache.poi.xssf.usermodel.XSSFWorkbook";

    private static final int JDK_5 = 5;

    @Override
    public boolean isExportAsXLSX() {
        if (StableUtils.getMajorJavaVersion() < JDK_5) {
            return false;
        }
        try {
            GeneralUtils.classForName(POI_2007_CLASS);
            return true;
        } catch (ClassNotFoundException ignored) {
            //ignore
        } catch (Exception e) {
            // Any other loading failure is logged and also yields false, while a missing class
            // yields false silently.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return false;
    }
}
