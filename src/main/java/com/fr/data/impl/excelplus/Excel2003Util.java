/*
 * Reads an Excel 97–2003 workbook through POI's event API and turns its worksheets into tables of
 * cell values. Each constructor opens a POIFSFileSystem and runs process(), which feeds every
 * record to processRecord. That method clears the current cell fields, lets a type handler fill
 * them, and appends the value to the current row until the end-of-row marker moves the row into
 * tempDataList. Afterwards copyDataList pads rows into arrays, merge areas are filled in, and
 * trailing empty rows are dropped. The public constructors keep only the first worksheet;
 * createMutiSheetExcel keeps one table and one merge map per sheet.
 */
package com.fr.data.impl.excelplus;

import com.fr.general.DateUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.third.v2.org.apache.poi.hssf.eventusermodel.EventWorkbookBuilder;
import com.fr.third.v2.org.apache.poi.hssf.eventusermodel.FormatTrackingHSSFListener;
import com.fr.third.v2.org.apache.poi.hssf.eventusermodel.HSSFEventFactory;
import com.fr.third.v2.org.apache.poi.hssf.eventusermodel.HSSFListener;
import com.fr.third.v2.org.apache.poi.hssf.eventusermodel.HSSFRequest;
import com.fr.third.v2.org.apache.poi.hssf.eventusermodel.MissingRecordAwareHSSFListener;
import com.fr.third.v2.org.apache.poi.hssf.eventusermodel.dummyrecord.LastCellOfRowDummyRecord;
import com.fr.third.v2.org.apache.poi.hssf.eventusermodel.dummyrecord.MissingCellDummyRecord;
import com.fr.third.v2.org.apache.poi.hssf.model.HSSFFormulaParser;
import com.fr.third.v2.org.apache.poi.hssf.record.BOFRecord;
import com.fr.third.v2.org.apache.poi.hssf.record.BlankRecord;
import com.fr.third.v2.org.apache.poi.hssf.record.BoolErrRecord;
import com.fr.third.v2.org.apache.poi.hssf.record.FormulaRecord;
import com.fr.third.v2.org.apache.poi.hssf.record.LabelRecord;
import com.fr.third.v2.org.apache.poi.hssf.record.LabelSSTRecord;
import com.fr.third.v2.org.apache.poi.hssf.record.MergeCellsRecord;
import com.fr.third.v2.org.apache.poi.hssf.record.NumberRecord;
import com.fr.third.v2.org.apache.poi.hssf.record.Record;
import com.fr.third.v2.org.apache.poi.hssf.record.RowRecord;
import com.fr.third.v2.org.apache.poi.hssf.record.SSTRecord;
import com.fr.third.v2.org.apache.poi.hssf.record.StringRecord;
import com.fr.third.v2.org.apache.poi.hssf.usermodel.HSSFDateUtil;
import com.fr.third.v2.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.v2.org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.fr.workspace.WorkContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于读取Excel文件. Excel文件根据源码可以分为:
 * <p/>
 * BIFF5
 * BIFF8
 * Workbook
 * <p/>
 * 此类是针对BIFF8的内容来进行读取的。
 */
public class Excel2003Util extends ExcelUtil implements HSSFListener {

    /**
     * Widest row of the current sheet: the larger of each row record's last column and each
     * finished row's cell count; copyDataList pads every row up to it.
     */
    private int columnCount;

    /**
     * Finished rows of the current sheet as arrays, filled only by copyDataList; in multi-sheet
     * mode a new list is made for each sheet after the old one is stored.
     */
    private List<Object[]> rowDataList;
    /**
     * One table per worksheet in workbook order, filled only when readMultiSheet is true.
     */
    private List<List<Object[]>> multiSheetDataList;
    /**
     * Rows of the current sheet still as lists, one per end-of-row marker, before padding.
     */
    private List<List<Object>> tempDataList;
    private List<Object> currentRowData = new ArrayList<Object>();
    /**
     * Merge areas of the current sheet, keyed by the top-left cell with the bottom-right cell as
     * value.
     */
    private Map<ColumnRow, ColumnRow> mergeCells = new HashMap<ColumnRow, ColumnRow>();
    /**
     * One merge map per sheet, added together with each table so index i of both lists refers to
     * the same sheet.
     */
    private List<Map<ColumnRow, ColumnRow>> multiMergeCells = new ArrayList<Map<ColumnRow, ColumnRow>>();

    //存储一些临时数据的变量
    private List<Object> tempData = new ArrayList<Object>();

    //预览模式下限制读取的行数
    private boolean preview = false;

    private POIFSFileSystem fs;
    /**
     * Row index of the last cell record handled; in preview mode reading stops once it exceeds 50.
     */
    private int lastRowNumber;

    /**
     * Should we output the formula, or the value it has?
     */
    private boolean outputFormulaValues = true;

    /**
     * For parsing Formulas
     */
    private EventWorkbookBuilder.SheetRecordCollectingListener workbookBuildingListener;

    /**
     * Used only to render formula text when formulas are output as text; taken once, at the first
     * worksheet.
     */
    private HSSFWorkbook stubWorkbook;

    // Records we pick up as we process
    private SSTRecord sstRecord;
    /**
     * Tracks cell formats so number and formula cells can be turned into their displayed text.
     */
    private FormatTrackingHSSFListener formatListener;

    /**
     * Starts at -1 so the first worksheet BOF makes it 0; the workbook-globals BOF is not a
     * worksheet type and leaves it unchanged.
     */
    private int sheetIndex = -1;
    //是否读取所有的sheet，默认为不操作
    private boolean readMultiSheet = false;

    // For handling formulas with string results
    private int nextRow;
    /**
     * Together with nextRow, holds the cell of a formula whose string result arrives in the
     * following StringRecord.
     */
    private int nextColumn;
    private boolean outputNextStringRecord;
    //当前record所在的行、列及其值
    private int thisRow = -1;
    private int thisColumn = -1;
    /**
     * Set by the type handler for the current record; while it is null nothing is appended for
     * that record.
     */
    private Object thisObj = null;

    /**
     * Reads only the first worksheet, from a workspace resource path or, failing that, from a URL.
     */
    public Excel2003Util(String urlOrFileName, boolean preview) throws Exception {
        this.preview = preview;
        readMultiSheet = false;
        resetValues();
        if (WorkContext.getWorkResource().exist(urlOrFileName)) {
            // The read is serialized with any other code holding the same per-file lock.
            synchronized (ExcelUtil.ExcelFileLock.getFileLock(urlOrFileName)) {
                fs = new POIFSFileSystem(WorkContext.getWorkResource().openStream(urlOrFileName));
                process();
            }
        } else {
            try {
                URL url = new URL(urlOrFileName);
                fs = new POIFSFileSystem(url.openStream());
                process();
            } catch (Exception e) {
                // Any failure here, whether a malformed URL, an unreadable stream or a parse
                // error, is only logged; the constructor goes on with empty lists and yields an
                // empty table.
                FineLoggerFactory.getLogger().error(urlOrFileName + " is not found as a file or url!");
            }

        }
        // Rows must first be turned into arrays, because merge filling and trimming both work on
        // rowDataList or multiSheetDataList.
        copyDataList();
        // Applies the inherited mergeCells(Map, List) to the single table or to each sheet's
        // table.
        mergeCells();
        trimTailWhiteLines();
    }

    public Excel2003Util(InputStream is, boolean preview) throws Exception {
        this(is, preview, false);
    }

    /**
     * readMultiSheet must be set before process(), because processBOFRecord and isContinueToRead
     * consult it on every record.
     */
    private Excel2003Util(InputStream is, boolean preview, boolean readMultiSheet) throws Exception {

        this.preview = preview;
        this.readMultiSheet = readMultiSheet;

        resetValues();
        fs = new POIFSFileSystem(is);

        this.readMultiSheet = readMultiSheet;
        process();

        copyDataList();
        mergeCells();
        trimTailWhiteLines();

    }

    /**
     * Returns one padded, merge-filled and trimmed table per worksheet, in workbook order.
     */
    public static List<List<Object[]>> createMutiSheetExcel(InputStream is) throws Exception {
        return new Excel2003Util(is, false, true).multiSheetDataList;
    }

    /**
     * 获得列数
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * 获得列表数据
     */
    public List<Object[]> getRowDataList() {
        return rowDataList;
    }

    /**
     * Clears only per-sheet state; tempData and currentRowData need no reset because addOneRow
     * replaces them at each row end.
     */
    public void resetValuesSheet() {
        this.columnCount = 0;
        rowDataList = new ArrayList<Object[]>();
        tempDataList = new ArrayList<List<Object>>();
        this.mergeCells = new HashMap<ColumnRow, ColumnRow>();
    }

    /**
     * Also clears the per-workbook lists; both constructors call it once before parsing.
     */
    public void resetValues() {
        resetValuesSheet();
        this.multiSheetDataList = new ArrayList<List<Object[]>>();
        this.multiMergeCells = new ArrayList<Map<ColumnRow, ColumnRow>>();
    }

    /**
     * Read an excel file and spit out what we find.
     */
    public void process() throws IOException {
        // The missing-record listener inserts dummy records for absent cells and row ends, so
        // cells arrive in column order with gaps marked, which lets doOtherThing append by
        // position.
        MissingRecordAwareHSSFListener listener = new MissingRecordAwareHSSFListener(this);
        formatListener = new FormatTrackingHSSFListener(listener);

        HSSFEventFactory factory = new HSSFEventFactory();
        HSSFRequest request = new HSSFRequest();

        // outputFormulaValues is initialized true and assigned nowhere in this class, so this
        // branch reads formula results as values.
        if (outputFormulaValues) {
            request.addListenerForAllRecords(formatListener);
        } else {
            workbookBuildingListener = new EventWorkbookBuilder.SheetRecordCollectingListener(formatListener);
            request.addListenerForAllRecords(workbookBuildingListener);
        }

        // Delivers every record of the stream to processRecord; records past the limits are not
        // skipped at the source, only ignored there.
        factory.processWorkbookEvents(request, fs);
    }

    public void processFirstSheet() throws Exception {
        process();
    }

    /**
     * Each record starts with cleared row, column and value, so a record type with no handler adds
     * nothing to the row.
     */
    public void processRecord(Record record) {
        initValue();
        // Example: in preview, once a cell in row 51 (zero-based) is seen, every later record is
        // ignored, including that row's end marker, so at most rows 0 through 50 reach
        // tempDataList.
        boolean limitReached = preview && this.lastRowNumber > 50;
        if (isContinueToRead(limitReached)) {
            return;
        }
        switchRecordType(record);
        doOtherThing(record);
    }

    /**
     * Returns true when the record should be ignored: a second worksheet has begun in single-sheet
     * mode, or the preview limit is reached.
     */
    private boolean isContinueToRead(boolean limitReached) {
        /*
         * sheetIndex > 0的话, 第一个sheet已经读完, 非合并读取, 就没必要再读取下去了.
        */
        return (sheetIndex > 0 && (!readMultiSheet)) || limitReached;
    }

    public void switchRecordType(Record record) {
        switch (record.getSid()) {
            case BOFRecord.sid:
                processBOFRecord(record);
                break;
            case RowRecord.sid:
                processRowRecord(record);
                break;
            case BlankRecord.sid: // Cell is empty
                processBlankRecord(record);
                break;
            case BoolErrRecord.sid: // Cell is boolean
                processBoolRecord(record);
                break;
            case FormulaRecord.sid: // Cell is a formula
                processFormulaRecord(record);
                break;
            case StringRecord.sid://get a string (String value) record from last FormulaRecord
                processStringRecord(record);
                break;
            case LabelRecord.sid://get a string (Label) record that exists on a single cell
                processLabelRecord(record);
                break;
            case LabelSSTRecord.sid: // Cell is string
                processLabelSSTRecord(record);
                break;
            case NumberRecord.sid: // Cell is number
                processNumberRecord(record);
                break;
            case MergeCellsRecord.sid://合并单元格
                processMergeRecord(record);
                break;
            case SSTRecord.sid://存储String的record。
                // The shared string table arrives before the worksheets and is kept to resolve
                // LabelSSTRecord indices; falling into default has no effect.
                sstRecord = (SSTRecord) record;
            default:
        }
    }

    /**
     * Runs after the type handler for every record that was not ignored.
     */
    public void doOtherThing(Record record) {
        // A missing cell becomes Primitive.NULL so later cells keep their column positions.
        if (record instanceof MissingCellDummyRecord) {
            MissingCellDummyRecord mc = (MissingCellDummyRecord) record;
            thisRow = mc.getRow();
            thisColumn = mc.getColumn();
            thisObj = Primitive.NULL;
        }
        // A formula with a pending string result leaves this null and is appended when its
        // StringRecord arrives.
        if (thisObj != null) {
            tempData.add(thisObj);
        }
        // Records without a cell position, such as BOF, row and merge records, leave lastRowNumber
        // unchanged.
        if (thisRow > -1) {
            lastRowNumber = thisRow;
        }

        if (record instanceof LastCellOfRowDummyRecord) {
            addOneRow();
        }
    }

    /**
     * Worksheet BOFs count sheets; in multi-sheet mode each one after the first stores the
     * finished sheet and clears per-sheet state, and the constructor's own copyDataList stores the
     * last sheet.
     */
    public void processBOFRecord(Record record) {
        BOFRecord br = (BOFRecord) record;
        if (br.getType() == BOFRecord.TYPE_WORKSHEET) {
            // Create sub workbook if required
            if (workbookBuildingListener != null && stubWorkbook == null) {
                stubWorkbook = workbookBuildingListener.getStubHSSFWorkbook();
            }

            // 每遇到一个工作表的开始, sheet序号加一
            sheetIndex++;
            if (sheetIndex > 0) {
                if (!readMultiSheet) {
                    // Nothing is stored here; from the next record on, isContinueToRead makes
                    // processRecord ignore everything.
                    return;
                } else {
                    this.copyDataList();
                    this.resetValuesSheet();
                }
            }
        }
    }

    /**
     * 行属性
     */
    private void processRowRecord(Record record) {
        RowRecord rr = (RowRecord) record;
        // addOneRow also widens columnCount by the number of cells actually read in a row.
        columnCount = Math.max(columnCount, rr.getLastCol());
    }

    public void processBlankRecord(Record record) {
        BlankRecord br = (BlankRecord) record;
        thisRow = br.getRow();
        thisColumn = br.getColumn();
        thisObj = Primitive.NULL;
    }

    public void processBoolRecord(Record record) {
        BoolErrRecord ber = (BoolErrRecord) record;
        thisRow = ber.getRow();
        thisColumn = ber.getColumn();
        // Stored as the text "true" or "false".
        thisObj = String.valueOf(ber.getBooleanValue());
    }

    public void processFormulaRecord(Record record) {
        FormulaRecord frec = (FormulaRecord) record;
        thisRow = frec.getRow();
        thisColumn = frec.getColumn();
        if (outputFormulaValues) {
            // The cached string is not in the formula record but in the StringRecord that follows,
            // so the cell position is saved and thisObj stays null.
            if (frec.hasCachedResultString()) {
                // Formula result is a string
                // This is stored in the next record
                outputNextStringRecord = true;
                nextRow = frec.getRow();
                nextColumn = frec.getColumn();
            } else {
                String cellText = formatListener.formatNumberDateCell(frec);
                // The displayed text is parsed as a number after replaceSpecialCharOfNumber; when
                // parsing gives null the text itself is kept.
                thisObj = StableUtils.string2Number(replaceSpecialCharOfNumber(cellText));
                if (thisObj == null) {
                    thisObj = cellText;
                }
            }
        } else {
            thisObj = HSSFFormulaParser.toFormulaString(stubWorkbook, frec.getParsedExpression());
        }
    }

    /**
     * Only a StringRecord following a formula with a string result is used; any other leaves
     * thisObj null, so nothing is appended.
     */
    public void processStringRecord(Record record) {
        if (outputNextStringRecord) {
            // String for formula
            StringRecord sr = (StringRecord) record;
            thisObj = sr.getString();
            thisRow = nextRow;
            thisColumn = nextColumn;
            // Cleared so a later StringRecord is not taken for the same cell.
            outputNextStringRecord = false;
        }
    }

    public void processLabelRecord(Record record) {
        LabelRecord lrec = (LabelRecord) record;

        thisRow = lrec.getRow();
        thisColumn = lrec.getColumn();
        thisObj = lrec.getValue();
    }

    public void processLabelSSTRecord(Record record) {
        LabelSSTRecord lsrec = (LabelSSTRecord) record;

        thisRow = lsrec.getRow();
        thisColumn = lsrec.getColumn();
        // Without a shared string table the cell becomes Primitive.NULL instead of failing.
        if (sstRecord == null) {
            thisObj = Primitive.NULL;
        } else {
            thisObj = sstRecord.getString(lsrec.getSSTIndex()).toString();
        }
    }

    public void processNumberRecord(Record record) {
        // Format it
        NumberRecord numrec = (NumberRecord) record;
        thisRow = numrec.getRow();
        thisColumn = numrec.getColumn();
        String formatString = formatListener.getFormatString(numrec);
        String cellText = formatListener.formatNumberDateCell(numrec);
        try {
            // Any format containing "yy", "dd" or "mm" counts as a date, and "mm" also matches
            // time formats such as "hh:mm". Example: "yyyy-mm-dd" takes the date branch, "0.00"
            // the number branch.
            boolean isDate = formatString != null && (formatString.contains("yy") || formatString.contains("dd") || formatString.contains("mm"));
            if (!isDate) {
                thisObj = StableUtils.string2Number(replaceSpecialCharOfNumber(cellText));
            } else {
                // Accepted date formats keep the displayed text; others convert the serial value
                // to a Java date and then to a string through DateUtils.
                if (supportDateFormat(formatString)) {
                    thisObj = cellText;
                } else {
                    thisObj = DateUtils.getDate2LStr(HSSFDateUtil.getJavaDate(numrec.getValue()));
                }
            }
        } catch (Exception e) {
            // On any exception the displayed text is parsed as a number without
            // replaceSpecialCharOfNumber.
            thisObj = StableUtils.string2Number(cellText);
        }
        // When no number could be parsed, the displayed text is kept.
        if (thisObj == null) {
            thisObj = cellText;
        }
    }

    /**
     * 合并单元格
     */
    public void processMergeRecord(Record record) {
        MergeCellsRecord mc = (MergeCellsRecord) record;

        int num = mc.getNumAreas();
        for (int i = 0; i < num; i++) {

            try {
                // Each area is formatted as a range such as "B2:D4" and split at the colon, so B2
                // maps to D4; an area that fails to parse is logged and skipped while later areas
                // are still read.
                String areaRange = mc.getAreaAt(i).formatAsString();
                final String[] split = areaRange.split(":");
                String starCol = split[0];
                String endCol = split[1];
                ColumnRow start = ColumnRow.valueOf(starCol);
                ColumnRow end = ColumnRow.valueOf(endCol);
                mergeCells.put(start, end);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

    }

    /**
     * Called before every record.
     */
    public void initValue() {
        thisRow = -1;
        thisColumn = -1;
        thisObj = null;
    }

    /**
     * Moves the current row's cells into tempDataList and widens columnCount to the row length;
     * checkCellCount gets the rows so far and this row's cell count.
     */
    public void addOneRow() {
        int ssize = tempData.size();
        this.columnCount = Math.max(columnCount, ssize);
        for (int ii = 0; ii < ssize; ii++) {
            try {
                currentRowData.add(tempData.get(ii));
            } catch (Exception e) {
                currentRowData.add(Primitive.NULL);
            }
        }
        tempDataList.add(currentRowData);
        checkCellCount(tempDataList.size(), ssize);
        // Fresh lists are needed because the old currentRowData now belongs to tempDataList.
        currentRowData = new ArrayList<Object>();
        tempData = new ArrayList<Object>();

    }

    public void mergeCells() {
        if (!readMultiSheet) {
            mergeCells(mergeCells, rowDataList);
        } else {
            // Relies on multiMergeCells and multiSheetDataList having matching indices per sheet.
            for (int i = 0; i < multiSheetDataList.size(); i++) {
                mergeCells(multiMergeCells.get(i), multiSheetDataList.get(i));
            }

        }
    }

    /**
     * Pads each row list with Primitive.NULL up to columnCount before converting it, so all arrays
     * of a sheet have equal length. Example: columnCount 3 and a row [a] becomes [a, NULL, NULL].
     */
    private void copyDataList() {
        for (int i = 0; i < tempDataList.size(); i++) {
            List<Object> sub = tempDataList.get(i);
            while (sub.size() < this.columnCount) {
                sub.add(Primitive.NULL);
            }
            rowDataList.add(sub.toArray());
        }
        // The merge map and the table are added together, keeping their indices aligned for
        // mergeCells.
        if (readMultiSheet) {
            multiMergeCells.add(this.mergeCells);
            multiSheetDataList.add(rowDataList);
        }
    }

    /**
     * 清除末尾的空行
     */
    private void trimTailWhiteLines() {
        if (!readMultiSheet) {
            trimTailWhiteLines(rowDataList);
        } else {
            for (List<Object[]> aRowDataList : multiSheetDataList) {
                trimTailWhiteLines(aRowDataList);
            }
        }

    }

    /**
     * Removes rows from the end while the last one is all empty and stops at the first row with
     * content, so empty rows in the middle stay. Example: [a], [NULL], [NULL] leaves only [a].
     */
    private void trimTailWhiteLines(List<Object[]> rowDataList) {
        while (rowDataList.size() > 0 && isAllEmpty(rowDataList.get(rowDataList.size() - 1))) {
            rowDataList.remove(rowDataList.size() - 1);
        }
    }

    /**
     * A cell counts as empty when it is null or equals Primitive.NULL; an array of length zero
     * counts as empty.
     */
    private boolean isAllEmpty(Object[] objs) {
        for (Object obj : objs) {
            if (obj != null && !obj.equals(Primitive.NULL)) {
                return false;
            }
        }
        return true;
    }

}
