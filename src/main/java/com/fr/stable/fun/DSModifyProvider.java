package com.fr.stable.fun;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.fun.mark.Mutable;

/**
 * A hook that may replace a table data's result model.
 */
public interface DSModifyProvider extends Mutable {
    public final static String MARK_STRING = "DSModifyProvider";

    /**
     * modify should be called only when accept returned true for the same arguments.
     */
    public boolean accept(TableData tableData, Calculator calculator, DataModel data);

    /**
     * 对元数据进行特殊处理
     * @param tableData tableData
     * @param calculator calculator
     * @param data DataModel
     * @return 处理后的DataModel
     */
    public DataModel modify(TableData tableData, Calculator calculator, DataModel data);
}
