/*
 * Loads an Excel workbook into memory on first use and serves it as one table. initData
 * substitutes parameters into the path, reads the bytes from the work resource, a URL or a local
 * file, picks the xls or xlsx reader by the leading bytes, and appends the rows of all sheets into
 * one list. Each public accessor calls initData first, so loading happens once per instance and
 * later calls reuse rowDataList. With needColumnName set, the first row of the combined list
 * becomes the column names. A read failure is logged and leaves an empty table rather than
 * throwing.
 */
package com.fr.data.impl.excelplus;

import com.fr.base.ExcelUtils;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.third.v2.org.apache.poi.ss.usermodel.Row;
import com.fr.third.v2.org.apache.poi.ss.usermodel.Sheet;
import com.fr.third.v2.org.apache.poi.ss.usermodel.Workbook;
import com.fr.third.v2.org.apache.poi.ss.usermodel.WorkbookFactory;
import com.fr.third.v2.org.apache.poi.ss.util.CellRangeAddress;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用第三方Jar包中指定版本POI的Excel数据模型. 依次读取所有工作表, 各表的行接在一起:
 * xls 按事件模型流式读取(Excel2003Util), xlsx 按工作簿读取; 合并单元格的值填充到整个合并区域.
 */
public class ExcelDataModelPlus extends AbstractDataModel {

    private static final long serialVersionUID = 1L;

    /**
     * OLE2(xls) 文件头
     */
    private static final byte[] OLE2_HEADER = {(byte) 0xD0, (byte) 0xCF, (byte) 0x11, (byte) 0xE0};

    private static final int BUFFER_SIZE = 8192;

    private String filePath;
    private boolean needColumnName;
    private Parameter[] params;

    /**
     * Null means not loaded yet; initData tests it to load only once, and being transient it is
     * not serialized.
     */
    private transient List<Object[]> rowDataList;
    private transient List<Object> columnNameList = new ArrayList<Object>();
    /**
     * Width of the widest row in any sheet, header row included.
     */
    private transient int columnCount = 0;

    /**
     * @param filePath       文件路径(工作目录中的资源, 本地文件或网址), 可带参数
     * @param needColumnName 是否以第一行作为列名
     * @param parameters     参数
     */
    public ExcelDataModelPlus(String filePath, boolean needColumnName, Parameter[] parameters) {
        this.filePath = filePath;
        this.needColumnName = needColumnName;
        this.params = parameters;
    }

    @Override
    public int getColumnCount() throws TableDataException {
        initData();
        return columnCount;
    }

    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        initData();
        // Default name is 1-based: column 0 gives "#1". It is kept when there is no header, the
        // header is too short, or the header cell is empty.
        String name = "#" + (columnIndex + 1);
        if (needColumnName && columnIndex < columnNameList.size()) {
            Object value = columnNameList.get(columnIndex);
            if (value != null && value != Primitive.NULL) {
                name = value.toString();
            }
        }
        return name;
    }

    @Override
    public int getRowCount() throws TableDataException {
        initData();
        return rowDataList.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        initData();
        Object[] row = rowDataList.get(rowIndex);
        // Rows can be narrower than columnCount, because padding is done per xlsx sheet only, so
        // columns past a row's end read as null.
        if (columnIndex >= row.length) {
            return null;
        }
        return row[columnIndex];
    }

    @Override
    public void release() throws Exception {
        // 数据都在内存中, 没有要释放的资源
    }

    /**
     * Synchronized so that concurrent first calls load the file only once.
     */
    private synchronized void initData() {
        if (rowDataList != null) {
            return;
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        String path = ParameterHelper.analyze4Templatee(filePath, params);
        try {
            byte[] content = readContent(path);
            if (content != null) {
                // Content that starts with the OLE2 signature goes to the xls reader; anything
                // else goes to WorkbookFactory.
                rows = isOLE2(content) ? readExcel2003(content) : readExcel2007(content);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(path + " : " + e.getMessage(), e);
        }
        // Width is counted before the header row is removed, so a 5-cell header over 3-cell data
        // rows gives columnCount 5.
        int count = 0;
        for (Object[] row : rows) {
            count = Math.max(count, row.length);
        }
        if (needColumnName && !rows.isEmpty()) {
            // The header becomes a fixed-size list view of the removed row.
            columnNameList = Arrays.asList(rows.remove(0));
        }
        columnCount = count;
        rowDataList = rows;
    }

    private List<Object[]> readExcel2003(byte[] content) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        // Each sheet's rows are appended in sheet order, with nothing marking where one sheet ends
        // and the next begins.
        for (List<Object[]> sheetRows : Excel2003Util.createMutiSheetExcel(new ByteArrayInputStream(content))) {
            rows.addAll(sheetRows);
        }
        return rows;
    }

    private List<Object[]> readExcel2007(byte[] content) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(content));
        for (int sheetIndex = 0, sheetCount = workbook.getNumberOfSheets(); sheetIndex < sheetCount; sheetIndex++) {
            rows.addAll(readSheet(workbook.getSheetAt(sheetIndex)));
        }
        return rows;
    }

    /**
     * Reads rows 0 through getLastRowNum; a missing row becomes an empty array. The sheet is then
     * padded, merged regions are filled, and trailing blank rows are trimmed.
     */
    private List<Object[]> readSheet(Sheet sheet) {
        List<Object[]> rows = new ArrayList<Object[]>();
        ExcelUtil excelUtil = new ExcelUtil();
        int width = 0;
        for (int rowIndex = 0, lastRow = sheet.getLastRowNum(); rowIndex <= lastRow; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            // POI's getLastCellNum is one past the last cell index, or -1 for a row with no cells,
            // which is clamped to 0. Cells in columns A and C give 3 values, with B empty.
            int cellCount = row == null ? 0 : Math.max(row.getLastCellNum(), 0);
            Object[] values = new Object[cellCount];
            for (int col = 0; col < cellCount; col++) {
                Object value = ExcelUtils.getCellValueNoFormula(row.getCell(col));
                // Empty cells become Primitive.NULL, so the blank-row test and column naming treat
                // them the same way as missing cells.
                values[col] = value == null ? Primitive.NULL : value;
            }
            width = Math.max(width, cellCount);
            rows.add(values);
            excelUtil.checkCellCount(rows.size(), cellCount);
        }
        // Padding makes the sheet a rectangle before the merge step works on it.
        padRows(rows, width);
        Map<ColumnRow, ColumnRow> mergeCells = new HashMap<ColumnRow, ColumnRow>();
        for (CellRangeAddress region : sheet.getMergedRegions()) {
            // Key is the top-left cell and value the bottom-right cell, both given column first.
            mergeCells.put(ColumnRow.valueOf(region.getFirstColumn(), region.getFirstRow()),
                    ColumnRow.valueOf(region.getLastColumn(), region.getLastRow()));
        }
        excelUtil.mergeCells(mergeCells, rows);
        // Trimming runs after merging, so a trailing row that a merge filled in is kept.
        trimTailWhiteLines(rows);
        return rows;
    }

    /**
     * 短行用 Primitive.NULL 补齐到同一宽度
     */
    private void padRows(List<Object[]> rows, int width) {
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = rows.get(i);
            if (row.length < width) {
                // copyOf pads with null, which the next line replaces: width 4 and row [a,b] give
                // [a,b,NULL,NULL].
                Object[] padded = Arrays.copyOf(row, width);
                Arrays.fill(padded, row.length, width, Primitive.NULL);
                rows.set(i, padded);
            }
        }
    }

    private void trimTailWhiteLines(List<Object[]> rows) {
        // Only blank rows at the end are removed; blank rows in the middle stay.
        while (!rows.isEmpty() && isAllEmpty(rows.get(rows.size() - 1))) {
            rows.remove(rows.size() - 1);
        }
    }

    private boolean isAllEmpty(Object[] row) {
        for (Object value : row) {
            if (value != null && value != Primitive.NULL) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the first four bytes with the OLE2 signature; content shorter than that is not
     * OLE2.
     */
    private boolean isOLE2(byte[] content) {
        if (content.length < OLE2_HEADER.length) {
            return false;
        }
        for (int i = 0; i < OLE2_HEADER.length; i++) {
            if (content[i] != OLE2_HEADER[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 依次作为工作目录中的资源, 网址, 本地文件读取
     */
    private byte[] readContent(String path) throws IOException {
        // A null path or an unfound source returns null, which initData treats as an empty table.
        if (path == null) {
            return null;
        }
        if (WorkContext.getWorkResource().exist(path)) {
            // The per-path lock serialises this read with other code that takes the same lock for
            // the file.
            synchronized (ExcelUtil.ExcelFileLock.getFileLock(path)) {
                return readFully(WorkContext.getWorkResource().openStream(path));
            }
        }
        // Any path containing "http" anywhere is opened as a URL, not only paths that start with
        // it.
        if (path.contains("http")) {
            return readFully(new URL(path).openStream());
        }
        File file = new File(path);
        if (file.isFile()) {
            return readFully(new FileInputStream(file));
        }
        FineLoggerFactory.getLogger().error(path + " is not found as a file or url!");
        return null;
    }

    /**
     * Reads the whole stream into memory in 8192-byte chunks and closes it in finally, even when a
     * read fails; a null stream gives null.
     */
    private byte[] readFully(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
