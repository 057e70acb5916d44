/*
 * Presents an original data model as a hierarchy. Each row's mark-field value becomes a tree node.
 * Its parent value comes from the parent-mark column, or, when that index is negative, from an
 * AutoParentBuilder over the mark field. All rows are fed to one Forest lazily on first access,
 * which yields per-row path values, node ids and nodes. The path values are exposed as extra
 * columns after the original ones, while the row count and original cells pass straight through to
 * the wrapped model.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecursionDataModel extends AbstractDataModel {
    /**
     * Id that getParentId returns when a row's parent is missing, carries no identifying row, or
     * has no id.
     */
    public final static String ROOT_ID = "0";
    /**
     * Original column names followed by the generated ones; initColumn treats an empty list as not
     * yet built.
     */
    private transient List columnNameList = new ArrayList();
    private DataModel originalTableDataModel;
    private int markField;
    private int parentMarkField;
    private AutoParentBuilder autoParentBuilder;
    private static final String GENFIELD = "FR_GEN_";
    /**
     * Generated column values indexed by original row; null until build runs, which fills
     * nodeIdArray and nodeArray at the same time with the same row indexing.
     */
    private Object[][] valuePath;
    private String[] nodeIdArray;
    private Node[] nodeArray;

    public int getParentMarkField() {
        return parentMarkField;
    }

    public RecursionDataModel(DataModel originalTableDataModel, int markField, int parentMarkField) {
        this.originalTableDataModel = originalTableDataModel;
        setMarkField(markField);
        this.parentMarkField = parentMarkField;
    }

    public int getColumnCount() throws TableDataException {
        initColumn();
        return columnNameList.size();
    }

    private void build() throws TableDataException {
        // All three arrays come from this one forest with the same depth bound, so their row
        // positions agree.
        Forest forest = buildForest();
        int maxDepth = originalTableDataModel.getRowCount();
        this.valuePath = forest.toTableArray(maxDepth);
        this.nodeIdArray = forest.createQNodeIdArray(maxDepth);
        this.nodeArray = forest.getNodeArrayOrderByRow(maxDepth);
    }

    private Forest buildForest() throws TableDataException {
        Forest forest = new Forest();
        // Each row adds a pair: its own node carrying the row index, and a row-less node for its
        // parent value; mergeTrees runs only after every row has been added.
        for (int row = 0; row < originalTableDataModel.getRowCount(); row++) {
            Object origin = originalTableDataModel.getValueAt(row, getMarkField());
            String parentValue = getParentValue(origin, row);
            Node node = createNode(row, origin);
            Node parentNode = createNode(-1, parentValue);
            forest.addNodePair(parentNode, node);
        }
        forest.mergeTrees();
        return forest;
    }

    private String getParentValue(Object origin, int row) throws TableDataException {
        // A non-negative parentMarkField reads the parent from that column, keeping null as null;
        // a negative one asks the auto parent builder for the row's parent id.
        if (parentMarkField >= 0) {
            Object parentMarkObj = originalTableDataModel.getValueAt(row, this.parentMarkField);
            if (parentMarkObj == null) {
                return null;
            }
            return parentMarkObj.toString();
        }

        return getAutoParentValue(origin, row);
    }

    private String getAutoParentValue(Object origin, int currentRow) throws TableDataException {
        initAutoParentBuilder();
        return autoParentBuilder.getParentId(currentRow);
    }

    private void initAutoParentBuilder() {
        // Built once and kept, so it copies markField at that moment; a later setMarkField does
        // not reach it.
        if (this.autoParentBuilder == null) {
            autoParentBuilder = new AutoParentBuilder();
            autoParentBuilder.setDataModel(originalTableDataModel);
            autoParentBuilder.setMarkField(markField);
        }
    }

    /**
     * row<0时为独立的node(不带row标记)
     */
    private Node createNode(int row, Object origin) {
        // Null values and values that StringUtils.isBlank rejects all map to the shared Node.NULL
        // instead of getting a node of their own.
        if (isBlank(origin)) {
            return Node.NULL;
        }
        Node node = new Node(origin.toString());
        node.setRow(row);
        return node;
    }

    private boolean isBlank(Object origin) {
        if (origin == null) {
            return true;
        }
        return StringUtils.isBlank(origin.toString());
    }

    private void initColumn() throws TableDataException {
        // Synchronized so concurrent first calls build only once; a non-empty list marks the work
        // done. Example: 3 source columns and paths of width 2 give FR_GEN_0 and FR_GEN_1 at
        // indexes 3 and 4, for 5 columns in all.
        synchronized (this) {
            if (!columnNameList.isEmpty()) {
                return;
            }
            init();
            for (int col = 0; col < originalTableDataModel.getColumnCount(); col++) {
                columnNameList.add(originalTableDataModel.getColumnName(col));
            }
            // With no rows in valuePath there is no width to read, so only the original columns
            // are listed.
            if (valuePath.length == 0) {
                return;
            }
            for (int i = 0; i < valuePath[0].length; i++) {
                columnNameList.add(GENFIELD + i);
            }
        }


    }

    public String getColumnName(int columnIndex) throws TableDataException {
        initColumn();
        return (String) columnNameList.get(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return originalTableDataModel.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (rowIndex < 0 || columnIndex < 0) {
            return null;
        }
        // Indexes past the original columns are shifted into valuePath; with 3 original columns,
        // index 4 reads valuePath[rowIndex][1].
        if (columnIndex < originalTableDataModel.getColumnCount()) {

            return originalTableDataModel.getValueAt(rowIndex, columnIndex);
        } else {
            return getValueFromLayerList(rowIndex, columnIndex - originalTableDataModel.getColumnCount());
        }
    }

    private Object getValueFromLayerList(int rowIndex, int columnIndex) throws TableDataException {
        if (valuePath == null) {
            init();
        }
        return valuePath[rowIndex][columnIndex];
    }

    @Override
    public void release() throws Exception {

    }

    public Object[][] getValuePath() throws TableDataException {
        initColumn();
        if (valuePath == null) {
            init();
        }
        return valuePath;
    }

    private void init() throws TableDataException {
        if (valuePath == null) {
            build();
        }
    }


    public boolean hasChildren(int rowIndex) throws TableDataException {
        initColumn();
        Node node = nodeArray[rowIndex];
        // A Node.NULL entry never reports children; any other node does once it has at least one
        // child.
        if (Node.isNULL(node)) {
            return false;
        }
        return node.getChildSize() != 0;
    }


    private int getParentIndex(int rowIndex) throws TableDataException {
        initColumn();
        String parentValue = _getParentValue(rowIndex);
        for (int row = 0, rowCount = getRowCount(); row < rowCount; row++) {
            if (ComparatorUtils.equals(getValueAt(row, markField).toString(), parentValue)) {
                return row;
            }
        }
        return -1;
    }

    private String _getParentValue(int rowIndex) throws TableDataException {
        Object obj = null;
        if (parentMarkField >= 0) {
            obj = originalTableDataModel.getValueAt(rowIndex, parentMarkField);
        } else {
            Object origin = originalTableDataModel.getValueAt(rowIndex, markField);
            obj = getAutoParentValue(origin, rowIndex);
        }
        // Unlike getParentValue(Object, int), a missing parent here becomes an empty string rather
        // than null.
        return obj == null ? "" : obj.toString();
    }

    public String getParentValue(int rowIndex) throws TableDataException {
        initColumn();
        return _getParentValue(rowIndex);
    }

    public String getParentId(int rowIndex) throws TableDataException {
        initColumn();
        Node parent = nodeArray[rowIndex].getParent();
        // The parent's id is looked up by the parent's row, so a parent without an identifying
        // row, or whose row has no id, falls back to ROOT_ID.
        if (Node.isNULL(parent) || !parent.hasIdentifyRow()) {
            return ROOT_ID;
        }
        String id = nodeIdArray[parent.getRow()];
        return id == null ? ROOT_ID : id;
    }

    public String getId(int rowIndex) throws TableDataException {
        initColumn();
        if (nodeIdArray == null) {
            init();
        }
        return nodeIdArray[rowIndex];
    }

    /**
     * Length of the leading run of non-null entries: {a, b, null, c} gives 2, and an array with no
     * nulls gives its full length.
     */
    public static int getNotNullLength(Object[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                return i;
            }
        }
        return array.length;
    }

    /**
     * Mark field
     */
    public int getMarkField() {
        return markField;
    }

    /**
     * Set mark field
     */
    public void setMarkField(int markField) {
        this.markField = markField;
    }

}
