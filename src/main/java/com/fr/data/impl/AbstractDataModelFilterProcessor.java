/*
 * Narrows a row set to the rows whose column equals a value, using the index of an IndexDataModel,
 * and returns the original rows whenever the index path does not apply. getFilterRowsByIndex
 * resets the shared emptyFlag and delegates to getRowsByIndex. The helpers set the flag only after
 * a lookup really ran, which lets the caller tell "no row matches" apart from "filter not
 * applied". A single key, or up to 128 keys, merges per-key row lists through the Adapter chain in
 * first-seen order without duplicates. Larger key arrays go through a boolean mark table that
 * yields ascending row numbers.
 */
package com.fr.data.impl;

import com.fr.data.condition.CommonCondition;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexDataModel;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractProvider;
import com.fr.stable.fun.mark.API;
import com.fr.stable.script.CalculatorProvider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 当前支持等于的情况
 * 返回过滤后的rows值
 *
 */
@API(level = 1)
public abstract class AbstractDataModelFilterProcessor extends AbstractProvider implements DataModelFilterProcessor {
    /**
     * True once an index lookup has completed, so an empty or null result means "nothing matched"
     * rather than "fall back to all rows"; shared by every call on this instance.
     */
    private boolean emptyFlag;
    /**
     * Key count above which the mark-table path replaces per-key set merging.
     */
    private static final int GROUP_LINE = 128;

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }

    @Override
    public int[] getFilterRowsByIndex(Condition condition, DataModel dataModel, int[] rows, CalculatorProvider cp) {
        int[] rs = null;
        // Reset first, because the helpers only ever set it to true and a value left from an
        // earlier call would turn a fallback into an empty result.
        emptyFlag = false;
        if (condition != null && dataModel instanceof IndexDataModel) {
            try {
                rs = getRowsByIndex(condition, (IndexDataModel) dataModel, rows, cp);
            } catch (TableDataException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            // A non-empty result wins; an empty one is returned only when a lookup ran; otherwise
            // the input rows come back unchanged, for example for a non-equality compare or after
            // a logged exception.
            if (rs != null && rs.length > 0) {
                return rs;
            } else if (emptyFlag) {
                return rs;
            }
        }
        return rows;
    }

    /**
     * The index path applies only to a CommonCondition whose compare op is 0, over rows covering
     * the whole model; in every other case retRows stays an empty ArrayAdapter whose toArray
     * returns null.
     */
    private int[] getRowsByIndex(Condition condition, IndexDataModel dataModel, int[] rows, CalculatorProvider cp) throws TableDataException {
        if (rows == null) {
            return null;
        }
        Object compareValue = null;
        Adapter retRows = new ArrayAdapter();
        // Index lookups return row numbers of the full model, so a pre-filtered subset
        // (rows.length below the row count) is not handled here.
        if (condition != null && condition instanceof CommonCondition && rows.length == dataModel.getRowCount() && ((CommonCondition) condition).getCompare().getOp() == 0) {
            compareValue = ((CommonCondition) condition).resolveRightValueOfCompare(cp).getValue();
            int colIndex = ((CommonCondition) condition).findColumIndexInDataModel(dataModel);
            // An unknown column leaves retRows empty, so the method returns null and the caller
            // falls back.
            if (colIndex >= 0) {
                try {
                    if (compareValue instanceof FArray) {
                        // An empty key array returns null with emptyFlag still false, so no
                        // filtering happens.
                        if (((FArray) compareValue).length() == 0) {
                            return null;
                        }
                        if (((FArray) compareValue).length() > GROUP_LINE) {
                            return getRowsByIndex(dataModel, (FArray) compareValue, colIndex);
                        }
                        // Each key's rows are merged; keys giving [3,1] and then [1,5] produce
                        // [3,1,5].
                        for (int i = 0; i < ((FArray) compareValue).length(); i++) {
                            int[] tarRow = dataModel.getAllRowByKey(((FArray) compareValue).elementAt(i), colIndex);
                            retRows = retRows.add(new ArrayAdapter(tarRow));
                        }
                        // Set only after every lookup succeeded; an exception inside the loop
                        // leaves it false.
                        emptyFlag = true;
                    } else if (StringUtils.isNotEmpty(GeneralUtils.objectToString(compareValue))) {
                        int[] tarRow = dataModel.getAllRowByKey(compareValue, colIndex);
                        retRows = retRows.add(new ArrayAdapter(tarRow));
                        emptyFlag = true;
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // Any lookup failure is logged and yields null; emptyFlag is true only if it
                    // was set before the failure.
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    return null;
                }
            }
        }
        return retRows.toArray();
    }

    /**
     * Marks every matching row in a table sized to the row count, so each returned index must lie
     * in [0, rowCount). retRowCount counts distinct rows: keys giving [4,2] and [2,7] mark 2, 4
     * and 7, count 3, and return [2,4,7] in ascending order.
     */
    private int[] getRowsByIndex(IndexDataModel dataModel, FArray compareValue, int colIndex) throws TableDataException {
        boolean[] existRowValues = new boolean[dataModel.getRowCount()];
        int retRowCount = 0;
        for (int i = 0; i < compareValue.length(); i++) {
            int[] tarRow = dataModel.getAllRowByKey(compareValue.elementAt(i), colIndex);
            for (int j = 0; j < tarRow.length; j++) {
                if (!existRowValues[tarRow[j]]) {
                    retRowCount++;
                }
                existRowValues[tarRow[j]] = true;
            }
        }
        int[] retRows = new int[retRowCount];
        retRowCount = 0;
        for (int k = 0; k < existRowValues.length; k++) {
            if (existRowValues[k]) {
                retRows[retRowCount++] = k;
            }
        }

        emptyFlag = true;
        return retRows;
    }

    /**
     * Accumulates row arrays; callers must keep the Adapter that add returns, since it may be a
     * different object.
     */
    private interface Adapter {

        int[] toArray();

        Adapter add(ArrayAdapter a);
    }

    /**
     * Wraps one row array; built with no argument, its null rows make it the starting point of an
     * accumulation.
     */
    private class ArrayAdapter implements Adapter {
        private int[] rows;

        ArrayAdapter() {

        }

        ArrayAdapter(int[] rows) {
            this.rows = rows;
        }

        @Override
        public int[] toArray() {
            return rows;
        }

        @Override
        public Adapter add(ArrayAdapter a) {
            // The first add simply adopts the argument, so one key returns that key's array as is.
            if (rows == null) {
                return a;
            }
            // From the second array on, merging moves to a SetAdapter holding both arrays.
            SetAdapter s = new SetAdapter();
            s.add(this);
            s.add(a);
            return s;
        }
    }

    private class SetAdapter implements Adapter {
        /**
         * LinkedHashSet keeps row numbers in first-seen order and drops duplicates.
         */
        Set<Integer> retRowsSet = new LinkedHashSet<Integer>();

        @Override
        public Adapter add(ArrayAdapter a) {
            Collections.addAll(retRowsSet, ArrayUtils.toObject(a.toArray()));
            return this;
        }

        @Override
        public int[] toArray() {
            return ArrayUtils.toPrimitive(retRowsSet.toArray(new Integer[retRowsSet.size()]));
        }
    }

}
