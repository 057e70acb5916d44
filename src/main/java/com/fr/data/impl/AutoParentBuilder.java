/*
 * Works out each row's parent mark from hierarchical mark codes when no parent column exists.
 * setDataModel must be called before getParentId. On the first getParentId call the mark column is
 * read from the data model into a cached array, and setting a new model or column clears that
 * cache so the next call reloads it.
 */
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * 没有父标记列时, 由标记列的层次编码推出父标记: 一行的父标记是其他行中
 * 作为本行标记前缀的最长标记, 如 "0101" 的父标记为 "01".
 */
public class AutoParentBuilder {

    private DataModel dataModel;
    private int markField;
    private String[] marks;

    public AutoParentBuilder() {
    }

    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
        this.marks = null;
    }

    public void setMarkField(int markField) {
        this.markField = markField;
        this.marks = null;
    }

    /**
     * @param row 行号
     * @return 该行的父标记, 没有时为 null
     * @throws TableDataException 取值出错
     */
    public String getParentId(int row) throws TableDataException {
        initMarks();
        // Rows out of range and rows whose mark is blank have no parent.
        if (row < 0 || row >= marks.length || marks[row] == null) {
            return null;
        }
        String mark = marks[row];
        String parent = null;
        for (String candidate : marks) {
            // Only shorter marks that prefix this one qualify, which rules out the row itself and
            // equal duplicates; e.g. for "010203" with "01" and "0102" present, "0102" wins.
            if (candidate == null || candidate.length() >= mark.length() || !mark.startsWith(candidate)) {
                continue;
            }
            if (parent == null || candidate.length() > parent.length()) {
                parent = candidate;
            }
        }
        return parent;
    }

    private void initMarks() throws TableDataException {
        if (marks != null) {
            return;
        }
        int rowCount = dataModel.getRowCount();
        String[] values = new String[rowCount];
        for (int i = 0; i < rowCount; i++) {
            Object value = dataModel.getValueAt(i, markField);
            // Blank or whitespace-only values become null, so such a row neither gets a parent nor
            // serves as one.
            values[i] = value == null || value.toString().trim().length() == 0 ? null : value.toString();
        }
        marks = values;
    }
}
