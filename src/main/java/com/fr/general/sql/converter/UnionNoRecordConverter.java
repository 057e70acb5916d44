/*
 * Handles a set operation such as a UNION by giving each branch its own converter and then
 * printing the whole SetOperationList.
 */
package com.fr.general.sql.converter;

import com.fr.general.jsqlparser.statement.select.SelectBody;
import com.fr.general.jsqlparser.statement.select.SetOperationList;

import java.util.List;

public class UnionNoRecordConverter extends NoRecordConverter {
    private SetOperationList union;

    UnionNoRecordConverter(SetOperationList setOperationList) {
        this.union = setOperationList;
    }

    @Override
    protected String getSql() {
        return union.toString();
    }

    @Override
    public void convert() {
        List<SelectBody> selects = union.getSelects();
        for (int i = 0; i < selects.size(); i++) {
            SelectBody selectBody = selects.get(i);
            // A branch that is itself a set operation gets another union converter, so nesting is
            // handled. No result is collected from the branches, because getSql prints union
            // alone.
            wrapWithConverter(selectBody).convert();
        }
    }
}
