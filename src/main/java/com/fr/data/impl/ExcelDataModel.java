/*
 * Loads every sheet of an Excel workbook into one in-memory list of rows, taking the file from a
 * local path or an http URL after parameter substitution, and serves the rows as a table. The
 * first accessor call triggers initData. initData uses the newer POI reader, falls back to the
 * older HSSF reader only when the POI check throws, and appends rows from all sheets one after
 * another. When column names are wanted, the first loaded row becomes the header and is removed
 * from the data.
 */
package com.fr.data.impl;

import com.fr.base.ExcelUtils;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFRow;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import com.fr.third.org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.fr.third.v2.org.apache.poi.ss.usermodel.Row;
import com.fr.third.v2.org.apache.poi.ss.usermodel.Sheet;
import com.fr.third.v2.org.apache.poi.ss.usermodel.Workbook;
import com.fr.third.v2.org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 封装的Excel Data模型
 */
public class ExcelDataModel extends AbstractDataModel {
    
    /**
     * 构造函数
     * @param filePath 文件路径
     * @param needColumnName 是否需要列名
     */
    public ExcelDataModel(String filePath, boolean needColumnName, Parameter[] parameters) {
        this.filePath = filePath;
        this.needColumnName = needColumnName;
        this.params = parameters;
    }
    
    /**
     * 析构函数
     */
    public void release() throws Exception {
        //do nothing
    }
    
    /**
     * 取得列数
     * @return 列数
     */
    public int getColumnCount() throws TableDataException {
        // Every accessor loads on first use; later calls return early because rowDataList is no
        // longer empty.
        initData();
        
        return columnCount;
    } 
    
    /**
     * 取得某列的名称
     * @param columnIndex 列的index
     * @return 列的名称
     */
    public String getColumnName(int columnIndex) throws TableDataException {
        initData();
        // The default name is 1-based with a "#" prefix, so column index 2 gives "#3". With
        // needColumnName set, the header cell is used if the header row is long enough; a column
        // first seen in a later, wider row keeps its "#" name.
        String v = "#" + (columnIndex + 1);
        if (needColumnName) {
            v = columnIndex < columnNameList.size() ? columnNameList.get(columnIndex).toString() : v;
        }
        return v;
    }
    
    /**
     * 取得行数
     * @return 行数
     */
    public int getRowCount() throws TableDataException {
        initData();
        
        // The header row, once taken, is not counted.
        return rowDataList.size();
    }
    
    /**
     * 取得某行某列交叉处的数据
     * @param rowIndex 行的index
     * @param columnIndex 列的index
     * @return 数据
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        initData();
        // Each row keeps the length columnCount had when it was read, so an early row can be
        // shorter than later ones. For example, a 2-cell row read before a 5-cell row has length
        // 2, and asking it for column 3 returns null here.
        if (columnIndex >= rowDataList.get(rowIndex).length) {
            return null;
        }
        return rowDataList.get(rowIndex)[columnIndex];
    }

    /**
     * Widest row seen so far; it only grows during a load.
     */
    private int columnCount = 0;
    private List<Object> columnNameList = new ArrayList<Object>();
    private List<Object[]> rowDataList = new ArrayList<Object[]>();
    private boolean needColumnName;
    private String filePath;
    private Parameter[] params;

    private void initData() {
        // An empty row list means "not loaded yet". A file with no rows, or whose only row was
        // taken as the header, is therefore read again on every call.
        if(!rowDataList.isEmpty()){
            return;
        }
        try{
            ExcelUtils.checkThirdJarPOI();
            initExcel7Data();
        }catch (Exception e){
            initExcel3Data();
        }
        if(needColumnName && rowDataList.size() > 0){  //如果需要列名，那么列名array取第一行
            // Arrays.asList gives a fixed-size list view over the header row array.
            columnNameList = Arrays.asList(rowDataList.get(0));
            rowDataList.remove(0);
        }
    }

    private void initExcel3Data(){
        try{
            InputStream in = getFileInputStream();
            if (in == null) {
                return;
            }
            POIFSFileSystem fs = new POIFSFileSystem(in);
            HSSFWorkbook wb = new HSSFWorkbook(fs);
            int sheetCount = wb.getNumberOfSheets();
            for(int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {
                HSSFSheet sheet = wb.getSheetAt(sheetIndex);
                int firstRowIndex = sheet.getFirstRowNum();
                int lastRowIndex = sheet.getLastRowNum();
                // getLastRowNum returns 0 both for a sheet with one row and for an empty sheet;
                // the null check on row 0 tells the two apart, so empty sheets are skipped.
                if (lastRowIndex == 0 && sheet.getRow(0) == null) {
                    continue;
                }
                for(int rowIndex = firstRowIndex; rowIndex <= lastRowIndex; rowIndex++){
                    HSSFRow row = sheet.getRow(rowIndex);
                    if (row != null) {
                        short lastCellNum = row.getLastCellNum();
                        // getLastCellNum is one past the last cell index, so it counts columns
                        // directly.
                        if (lastCellNum > this.columnCount) {
                            this.columnCount = lastCellNum;
                        }
                        // Sized by the widest row so far, so a narrow row read after a wide one
                        // still gets every column, with values for its missing cells.
                        Object[] single = new Object[this.columnCount];
                        for(int j = 0; j < columnCount; j++) {
                            single[j] = ExcelUtils.getHSSFCellValueNoFormula(row.getCell(j));
                        }
                        rowDataList.add(single);
                    }
                }
            }
        }catch (FileNotFoundException fe) {
            FineLoggerFactory.getLogger().error(fe.getMessage(), fe);
        }catch (IOException ioe) {
            FineLoggerFactory.getLogger().error(ioe.getMessage(), ioe);
        }
    }

    private void initExcel7Data(){
        try{
            InputStream in = getFileInputStream();
            if (in == null) {
                return;
            }
            Workbook wb = WorkbookFactory.create(in);
            int sheetCount = wb.getNumberOfSheets();
            for (int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {
                Sheet sheet = wb.getSheetAt(sheetIndex);
                int firstRowIndex = sheet.getFirstRowNum();
                int lastRowIndex = sheet.getLastRowNum();
                if (lastRowIndex == 0 && sheet.getRow(0) == null) {
                    continue;
                }
                for(int rowIndex = firstRowIndex; rowIndex <= lastRowIndex; rowIndex++){
                    Row row = sheet.getRow(rowIndex);
                    if (row == null) {
                        continue;
                    }
                    short lastCellNum = row.getLastCellNum();
                    if (lastCellNum > this.columnCount) {
                        this.columnCount = lastCellNum;
                    }
                    Object[] single = new Object[this.columnCount];
                    for(int j = 0; j < this.columnCount; j++) {
                        // CREATE_NULL_AS_BLANK passes a blank cell instead of null for cells that
                        // are missing from the row.
                        single[j] = ExcelUtils.getCellValueNoFormula(row.getCell(j, Row.CREATE_NULL_AS_BLANK));
                    }
                    rowDataList.add(single);
                }
            }
        }catch (Exception ioe) {
            FineLoggerFactory.getLogger().error(ioe.getMessage(), ioe);
        }
    }

    /**
     * 获取excel文件对应一个输入流
     */
    private InputStream getFileInputStream() {
        try {
            // Overwrites the filePath field with the resolved path, so a later re-read resolves
            // parameters again in the already resolved string.
            filePath = ParameterHelper.analyze4Templatee(filePath, params);
            // Any path that contains "http" anywhere is opened as a URL; every other path is
            // opened as a local file.
            if (filePath.indexOf("http") != -1) {
                URL url = new URL(filePath);
                URLConnection conn = url.openConnection();
                return conn.getInputStream();
            } else {
                return new FileInputStream(filePath);
            }
        } catch (Exception exception) {
            FineLoggerFactory.getLogger().error(exception.getMessage(), exception);
        }

        // Null on failure, which makes both readers return with no rows loaded.
        return null;
    }
}
