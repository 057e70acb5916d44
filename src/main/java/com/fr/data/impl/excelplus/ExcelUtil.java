/*
 * Helpers for importing spreadsheet rows held as a list of Object[]. mergeCells copies the
 * top-left value of each merged region over the rest of that region, widening short rows as
 * needed. supportDateFormat and replaceSpecialCharOfNumber normalize formats and numeric text, and
 * checkCellCount periodically checks the import cell-count restriction. ExcelFileLock hands out
 * one shared lock object per key.
 */
package com.fr.data.impl.excelplus;

import com.fr.data.impl.restriction.DSRestrictionScene;
import com.fr.restriction.RestrictionDealer;
import com.fr.restriction.Restrictions;
import com.fr.stable.ColumnRow;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExcelUtil {
    public static final int PREVIEW_COUNT = 50;
    /**
     * Exact format strings, backslash escapes included, accepted by supportDateFormat; any other
     * spelling is rejected.
     */
    private static final Set<String> supportDateFormatSet = new HashSet<String>();

    static {
        supportDateFormatSet.add("yyyy/m/d");
        supportDateFormatSet.add("yyyy/m/d\\ h:mm;@");
        supportDateFormatSet.add("yyyy\\-mm\\-dd\\ hh:mm:ss");
        supportDateFormatSet.add("yyyy\\-mm\\-dd");
        supportDateFormatSet.add("yyyy\\-mm\\-dd\\ hh:mm");
    }


    /**
     * Each entry maps a region's first cell (key) to its last cell (value); rows are changed in
     * place or replaced by wider copies.
     */
    protected void mergeCells(Map<ColumnRow, ColumnRow> mergeCelMap, List<Object[]> list) {
        for (Map.Entry<ColumnRow, ColumnRow> entry : mergeCelMap.entrySet()) {
            ColumnRow beginPoint = entry.getKey();
            ColumnRow endPoint = entry.getValue();

            //合并区域【行索引，列索引】
            int w = (endPoint.getColumn() - beginPoint.getColumn());
            // w and h are spans, not counts: a region from (row 2, col 1) to (row 4, col 3) gives
            // h = 2 and w = 2.
            int h = (endPoint.getRow() - beginPoint.getRow());

            // A region whose first cell lies outside the data has no value to copy, so it is
            // skipped.
            if (checkIsOutOfBounds(list, beginPoint)) {
                continue;
            }

            //合并区域第一个表格 的值
            Object obj = list.get(beginPoint.getRow())[beginPoint.getColumn()];

            //合并列
            for (int i = 0; i < h; i++) {
                // First pass walks rows endRow down to beginRow+1 and writes the value into the
                // region's first column, skipping rows past the list's end.
                if (list.size() - 1 >= endPoint.getRow() - i) {

                    Object[] os = list.get(endPoint.getRow() - i);

                    // A row too short for the region's last column is replaced by a copy sized
                    // endColumn+1, so the second pass can fill it without index errors.
                    if (os.length < endPoint.getColumn() + 1) {
                        Object[] no = new Object[endPoint.getColumn() + 1];
                        System.arraycopy(os, 0, no, 0, os.length);
                        no[beginPoint.getColumn()] = obj;
                        list.set(endPoint.getRow() - i, no);
                    } else {
                        os[beginPoint.getColumn()] = obj;
                    }
                }
            }

            //合并行
            if (w > 0) {
                // Second pass sets columns beginColumn+1 through endColumn on every region row
                // still in the list, the first row included, so both passes cover the rectangle.
                for (int j = 0; j < h + 1 && beginPoint.getRow() + j < list.size(); j++) {
                    Object[] os = list.get(beginPoint.getRow() + j);
                    if (os.length < endPoint.getColumn() + 1) {
                        Object[] no = new Object[endPoint.getColumn() + 1];
                        System.arraycopy(os, 0, no, 0, os.length);
                        Arrays.fill(no, beginPoint.getColumn() + 1, endPoint.getColumn() + 1, obj);
                        list.set(beginPoint.getRow() + j, no);
                    } else {
                        Arrays.fill(os, beginPoint.getColumn() + 1, endPoint.getColumn() + 1, obj);
                    }
                }
            }

        }
    }

    /**
     * 判断 Excel 格式化字符串，是否支持
     *
     * @param pattern 表格日期单元格格式
     * @return boolean
     */
    protected boolean supportDateFormat(String pattern) {
        return supportDateFormatSet.contains(pattern);
    }

    /**
     * Strips thousands separators and turns surrounding parentheses into a minus sign, e.g. "(5)"
     * becomes "-5"; null is returned unchanged.
     */
    public String replaceSpecialCharOfNumber(String no) {
        if (no != null) {
            no = no.replaceAll(",", "");
            //format (2,100,567.44)-> -2100567.44
            if (no.startsWith("(") && no.endsWith(")")) {
                no = "-" + no.substring(1, no.length() - 1);
            }
        }
        return no;
    }

    //判断起始单元格是否超出数据范围
    private boolean checkIsOutOfBounds(List<Object[]> lines, ColumnRow cr) {
        if (cr.getRow() > lines.size() - 1) {
            return true;
        }

        if (cr.getColumn() > lines.get(cr.getRow()).length - 1) {
            return true;
        }

        return false;
    }

    protected void checkCellCount(int row, int col) {
        // Checks only on rows divisible by 128 (0, 128, 256, …), passing row*col as the cell
        // count.
        if (row % 0x80 == 0) {
            RestrictionDealer dealer = Restrictions.getRestriction(DSRestrictionScene.EXCEL_IMPORT_CELL_COUNT);
            dealer.check(dealer.create(row * col));
        }
    }

    public static final class COLUMN{
        public static final int NUMBER = 0x20;//表格列类型：数值
        public static final int STRING = 0x10;//表格列类型：字符串
        public static final int DATE = 0x30;//表格列类型：日期
        public static final int COUNTER = 0x40;//表格列类型：计数器
        public static final int ROW = 0x50;//ROW
    }


    public static class ExcelFileLock{

        private static Map<String,Object> fileLockMap = new ConcurrentHashMap<String,Object>();

        public static Object getFileLock(String key){

            Object lockObject = null;

            // Lookup and insert share one lock, so two threads asking for the same new key get the
            // same object.
            synchronized (fileLockMap){
                lockObject = fileLockMap.get(key);

                if(lockObject == null){
                    lockObject = new Object();
                    fileLockMap.put(key,lockObject);
                }
            }

            return lockObject;

        }
    }
}
