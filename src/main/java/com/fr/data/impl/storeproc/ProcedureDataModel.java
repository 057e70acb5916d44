/*
 * Base for procedure result models. It holds the column names, the data source name, a map of
 * component models and a lazily created metric. Subclasses supply the rows, while this class
 * answers column queries and converts names to and from EmbeddedTableData. trans2TableData sends
 * the names with null data, and trans2Self replaces the names with the table's.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.AbstractDataModel;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.measure.DefaultDBMetric;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelComponent;
import com.fr.general.data.TableDataException;
import com.fr.measure.metric.DBMetric;
import com.fr.stable.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ProcedureDataModel extends AbstractDataModel implements DataModelComponent {
    private String[] columnNames;
    private String dsName;
    private Map<String, DataModel> dataModelComponentMap;
    private DBMetric metric;

    public ProcedureDataModel(String[] columnNames, String dsName) {
        this.dataModelComponentMap = new HashMap<String, DataModel>();
        // An empty name array is rejected with a RuntimeException.
        if (ArrayUtils.isEmpty(columnNames)) {
            throw new RuntimeException("columnNames should not be Empty");
        }
        this.columnNames = columnNames;
        this.dsName = dsName;
    }

    @Override
    public DBMetric getMetric() {
        // Created on first use. Subclass constructors call this while recording metrics, so it
        // exists from then on.
        if (this.metric == null) {
            this.metric = new DefaultDBMetric();
        }
        return this.metric;
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    public void trans2TableData(EmbeddedTableData tableData) {
        tableData.addColumnNameAndData(this.columnNames, null, this.dsName);
    }

    public void trans2Self(EmbeddedTableData tableData) {
        int colCount = tableData.getColumnCount();
        // The names are replaced wholesale, and a table with 0 columns leaves an empty array.
        this.columnNames = new String[colCount];
        for (int col = 0; col < colCount; col++) {
            this.columnNames[col] = tableData.getColumnName(col);
        }
    }

    public String getName() {
        return this.dsName;
    }

    public String[] getColumnName() {
        return this.columnNames;
    }

    @Override
    public String getColumnName(int column) throws TableDataException {
        synchronized (this) {
            // A column past the end gives null rather than an exception, but a negative column
            // still throws.
            return column < this.columnNames.length ? this.columnNames[column] : null;
        }
    }

    public ProcedureDataModel setDataModelComponentMap(Map<String, DataModel> map) {
        // Replaces the map wholesale without copying, and returns this for chaining.
        this.dataModelComponentMap = map;
        return this;
    }

    @Override
    public Map<String, DataModel> getDataModelComponents() {
        return this.dataModelComponentMap;
    }
}
