/*
 * Declares the data operations the designer needs, exposed as a workspace API.
 * DataOperator.getInstance returns the current workspace's implementation when one is registered
 * and otherwise a local DataOperator. Methods taking a Connection work on a database definition,
 * those taking dsName look the connection up by name, and the previewTableData overloads differ
 * only in data source, row range and header/order arguments.
 */
package com.fr.data.operator;

import com.fr.base.StoreProcedureParameter;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.base.key.check.DataBaseDetail;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.data.TableDataException;
import com.fr.stable.ParameterProvider;
import com.fr.workspace.base.WorkspaceAPI;

import java.util.List;
import java.util.Map;

/**
 * 用于在设计器中与数据有关的操作的。
 */
@WorkspaceAPI(description = "Fine-Core_Workspace_Description_Of_Data_Operator_Provider")
public interface DataOperatorProvider {

    /**
     * Returns false instead of throwing when the test fails or times out.
     */
    boolean testConnection(final Connection database);

    String[] getTableSchema(final Connection database);

    String[] getTableSummary(final Connection database, final String... names);

    List<TableProcedure[]> getProcedures(Connection datasource, String[] schemas, boolean needName, boolean queryAll);

    TableProcedure[] getTableProcedure(Connection database, String tableName, String system);

    /**
     * previewLine caps how many rows are embedded.
     */
    EmbeddedTableData previewTableData(TableData tableData, Map parameterMap, int previewLine) throws TableDataException;

    TableData previewTableData(TableData tableData, Map parameterMap, int from, int to, String[] names, int[] orders) throws TableDataException;

    ParameterProvider[] getTableDataParameters(TableData tableData);

    ParameterProvider[] getStoreProcedureParameters(StoreProcedure storeProcedure);

    /**
     * ds supplies data privilege control for the preview; tableData must be a TableData, since the
     * implementation casts it.
     */
    EmbeddedTableData previewTableData(TableDataSource ds, Object tableData, Map parameterMap, int previewLine) throws TableDataException;

    EmbeddedTableData previewTableData(TableDataSource ds, Object tableData, Map parameterMap, int from, int to, String[] names, int[] orders) throws TableDataException;

    String[] getColumns(String dsName, String tableName, String pattern);

    String getProcedureText(String dsName, String procedureName);

    StoreProcedureParameter[] getStoreProcedureDeclarationParameters(String dsName, String procedureName, String parameterDefaultValue);

    ProcedureDataModel[] previewProcedureDataModel(StoreProcedure storeProcedure, Map paraMap, int row);

    /**
     * model set to true skips the Oracle user-schema lookup, leaving the schema array empty.
     */
    DataBaseDetail getDataBaseDetail(final Connection db,final boolean model);
}
