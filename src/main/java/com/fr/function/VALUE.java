/*
 * Looks up a table data by name through the calculator and reads one column, given as a 1-based
 * index or as a column name. With two arguments it returns the whole column as an FArray, and with
 * three it returns the value at a 1-based row. With four it returns the column values whose rows
 * hold a given value in a second column, and with five it picks one of those matches by 1-based
 * position, clamped into range. Unknown or out-of-range tables, columns and rows give
 * Primitive.NULL, while fewer than two or null leading arguments give ERROR_NAME.
 */
package com.fr.function;

import com.fr.base.BaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.AbstractFunction;
import com.fr.security.function.RestrictScript;
import com.fr.stable.Primitive;

/**
 * Returns the values of a column of a table data, optionally filtered by another column or taken at a row.
 */
@RestrictScript
public class VALUE extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        if (null == args[0] || null == args[1]) {
            return Primitive.ERROR_NAME;
        }
        String tableDataName = args[0].toString();
        Object col = args[1];
        int tableIndex = -1;
        FArray valueObject = new FArray();
        DataModel tableData = BaseUtils.getDataModelFromTableDataName(getCalculator(), tableDataName);
        if (col instanceof String) {
            // columnToInt turns a name into a 1-based position, or -1 when unknown; a column given
            // as any type other than String or Integer also leaves -1, which the next check
            // rejects.
            tableIndex = columnToInt(tableData, col.toString());
        } else if (col instanceof Integer) {
            tableIndex = Integer.parseInt(col.toString());
        }
        try {
            // Indexes are 1-based, so in a three-column table the value 3 passes the check and
            // reads zero-based column 2.
            if (tableData == null || tableIndex > tableData.getColumnCount() || tableIndex < 0) {
                return Primitive.NULL;
            }
            // The whole column is collected first in row order, so list position i always matches
            // table row i in the branches below.
            for (int i = 0; i < tableData.getRowCount(); i++) {
                valueObject.add(tableData.getValueAt(i, tableIndex - 1));
            }
            if (args.length > 2) {
                if (args.length > 3) {
                    Object condArg = args[2];
                    Object condCheck = args[3];
                    int condIndex = -1;
                    if (condArg instanceof String) {
                        condIndex = columnToInt(tableData, condArg.toString());
                    } else if (condArg instanceof Integer) {
                        condIndex = Integer.parseInt(condArg.toString());
                    }
                    // The condition column is resolved the same way as the value column and must
                    // be a 1-based position within the column count.
                    if (condIndex > tableData.getColumnCount() || condIndex < 1) {
                        return Primitive.NULL;
                    }

                    FArray resultValueObject = new FArray();
                    for (int i = 0; i < valueObject.length(); i++) {
                        // A row is kept when the fourth argument equals that row's value in the
                        // condition column by ComparatorUtils.equals.
                        if (ComparatorUtils.equals(condCheck, tableData.getValueAt(i, condIndex - 1))) {
                            resultValueObject.add(valueObject.elementAt(i));
                        }
                    }
                    // No matching row gives NULL; with exactly four arguments, all matches are
                    // returned as an FArray.
                    if (resultValueObject.length() == 0) {
                        return Primitive.NULL;
                    } else {
                        if (args.length == 4) {
                            return resultValueObject;
                        }
                    }

                    int resultIndex = 0;
                    try {
                        // The fifth argument is a 1-based choice, and any failure to read it
                        // leaves 0, the first match; it is then clamped, so with 3 matches "0"
                        // gives the first and "9" the third.
                        resultIndex = Integer.parseInt(args[4].toString()) - 1;
                    } catch (Exception ex) {
                        ;
                    }
                    if (resultIndex < 0) {
                        resultIndex = 0;
                    } else if (resultIndex > resultValueObject.length() - 1) {
                        resultIndex = resultValueObject.length() - 1;
                    }
                    return resultValueObject.elementAt(resultIndex);
                } else {
                    if (null == args[2]) {
                        return Primitive.ERROR_NAME;
                    }
                    // With three arguments the third must parse as an integer row number, where 1
                    // is the first element of the collected column.
                    int rowIndex = Integer.parseInt(args[2].toString());
                    if (rowIndex > tableData.getRowCount() || rowIndex < 1) {
                        return Primitive.NULL;
                    } else {
                        return valueObject.elementAt(rowIndex - 1);
                    }
                }
            }
        } catch (TableDataException ex) {
            // A TableDataException from the data model ends the lookup with NULL.
            return Primitive.NULL;
        }
        return valueObject;
    }

    /**
     * Returns the 1-based position of the first column whose name matches by
     * tableDataColumnNameEquals; a null table, no match, or a logged TableDataException gives -1.
     */
    private int columnToInt(DataModel tableData, String columnName) {
        if (tableData == null) {
            return -1;
        }

        try {
            for (int i = 0; i < tableData.getColumnCount(); i++) {
                if (ComparatorUtils.tableDataColumnNameEquals(tableData.getColumnName(i), columnName)) {
                    return i + 1;
                }
            }
        } catch (TableDataException ex) {
            log(ex.getMessage(), ex);
        }
        return -1;
    }


    @Override
    public Type getType() {
        return REPORT;
    }
}
