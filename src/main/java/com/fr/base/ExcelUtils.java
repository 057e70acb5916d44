/*
 * Reads Excel cell values through two bundled POI packages, an older HSSF one and a newer one. For
 * a formula cell it uses the cached result and never evaluates the formula. The check methods test
 * whether the newer POI classes can be loaded before callers pick a reading path. Both value
 * getters share toNumber, so whole numbers come back as Integer or Long instead of Double.
 */
package com.fr.base;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.Primitive;

/**
 * 读取Excel单元格的工具. 单元格是公式时取其缓存的计算结果, 不取公式本身.
 * 旧版(HSSF, com.fr.third.org.apache.poi)与新版(com.fr.third.v2.org.apache.poi)的POI各有一组方法.
 */
public class ExcelUtils {

    /**
     * 新版POI读取工作簿所需的类
     */
    private static final String[] THIRD_JAR_POI_CLASSES = {
            "com.fr.third.v2.org.apache.poi.ss.usermodel.WorkbookFactory",
            "com.fr.third.v2.org.apache.poi.ss.usermodel.Workbook"
    };

    /**
     * 按事件模型流式读取 xls 以及读取 xlsx 所需的类(第三方Jar包中指定版本的POI才有)
     */
    private static final String[] THIRD_JAR_SUPPORT_POI_CLASSES = {
            "com.fr.third.v2.org.apache.poi.ss.usermodel.WorkbookFactory",
            "com.fr.third.v2.org.apache.poi.hssf.eventusermodel.MissingRecordAwareHSSFListener",
            "com.fr.third.v2.org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener",
            "com.fr.third.v2.org.apache.poi.xssf.usermodel.XSSFWorkbook"
    };

    private ExcelUtils() {
    }

    /**
     * 检查第三方Jar包中是否有新版POI
     *
     * @throws Exception 没有时抛出
     */
    public static void checkThirdJarPOI() throws Exception {
        ClassLoader loader = ExcelUtils.class.getClassLoader();
        for (String className : THIRD_JAR_POI_CLASSES) {
            // Passing false loads each class without running its static initialiser. The first
            // missing class throws ClassNotFoundException, which reaches the caller.
            Class.forName(className, false, loader);
        }
    }

    /**
     * @return 第三方Jar包中是否有指定版本的POI, 可用它读取 xls 和 xlsx
     */
    public static boolean checkThirdJarSupportPOI() {
        ClassLoader loader = ExcelUtils.class.getClassLoader();
        try {
            for (String className : THIRD_JAR_SUPPORT_POI_CLASSES) {
                Class.forName(className, false, loader);
            }
            return true;
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().debug(e.getMessage());
            return false;
        }
    }

    /**
     * 取旧版POI单元格的值
     *
     * @param cell 单元格
     * @return 值, 空单元格为 Primitive.NULL, 没有单元格为 null
     */
    public static Object getHSSFCellValueNoFormula(com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell cell) {
        if (cell == null) {
            return null;
        }
        int type = cell.getCellType();
        // For a formula cell, the type is replaced by the type of its last cached result, so the
        // switch reads a stored value instead of evaluating anything.
        if (type == com.fr.third.org.apache.poi.ss.usermodel.Cell.CELL_TYPE_FORMULA) {
            type = cell.getCachedFormulaResultType();
        }
        switch (type) {
            case com.fr.third.org.apache.poi.ss.usermodel.Cell.CELL_TYPE_NUMERIC:
                // Excel stores dates as numbers, so a date-formatted numeric cell comes back as a
                // Date and not as a number.
                if (com.fr.third.org.apache.poi.hssf.usermodel.HSSFDateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                return toNumber(cell.getNumericCellValue());
            case com.fr.third.org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING:
                return cell.getStringCellValue();
            case com.fr.third.org.apache.poi.ss.usermodel.Cell.CELL_TYPE_BOOLEAN:
                return Boolean.valueOf(cell.getBooleanCellValue());
            case com.fr.third.org.apache.poi.ss.usermodel.Cell.CELL_TYPE_BLANK:
                return Primitive.NULL;
            // Error cells and any other type fall through to null, which is the same as a missing
            // cell.
            default:
                return null;
        }
    }

    /**
     * 取新版POI单元格的值
     *
     * @param cell 单元格
     * @return 值, 空单元格为 Primitive.NULL, 没有单元格为 null
     */
    public static Object getCellValueNoFormula(com.fr.third.v2.org.apache.poi.ss.usermodel.Cell cell) {
        if (cell == null) {
            return null;
        }
        int type = cell.getCellType();
        if (type == com.fr.third.v2.org.apache.poi.ss.usermodel.Cell.CELL_TYPE_FORMULA) {
            type = cell.getCachedFormulaResultType();
        }
        switch (type) {
            case com.fr.third.v2.org.apache.poi.ss.usermodel.Cell.CELL_TYPE_NUMERIC:
                // Date detection here uses the newer package's DateUtil, the counterpart of
                // HSSFDateUtil in the HSSF method.
                if (com.fr.third.v2.org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                return toNumber(cell.getNumericCellValue());
            case com.fr.third.v2.org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING:
                return cell.getStringCellValue();
            case com.fr.third.v2.org.apache.poi.ss.usermodel.Cell.CELL_TYPE_BOOLEAN:
                return Boolean.valueOf(cell.getBooleanCellValue());
            case com.fr.third.v2.org.apache.poi.ss.usermodel.Cell.CELL_TYPE_BLANK:
                return Primitive.NULL;
            default:
                return null;
        }
    }

    /**
     * 整数值以 Integer 或 Long 返回, 其余为 Double. 如 3.0 得 3, 2.5 得 2.5
     */
    private static Number toNumber(double value) {
        // NaN fails the equality with rint, and infinities are excluded, so both stay Double. For
        // example, 3.0 becomes Integer 3, 3.0E9 is out of int range and becomes Long 3000000000,
        // and 2.5 stays Double.
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                return Integer.valueOf((int) value);
            }
            if (value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) {
                return Long.valueOf((long) value);
            }
        }
        return Double.valueOf(value);
    }
}
