/*
 * Handles the parallel connection pool of SQL data sources. parallelLoad starts loading data for a
 * Calculator, getLoadedDataModel later returns, by key, what the current thread loaded, and clear
 * ends the cycle.
 */
package com.fr.stable.fun;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.script.CalculatorKey;

/**
 * SQL数据源的连接池的处理者. 一般是指报表的并行连接池
 */
public interface DataSourcePoolProcessor extends Immutable {

    /**
     * Calculator key named after this interface's class name, so its entry cannot clash with keys
     * named after other classes.
     */
    public final static CalculatorKey KEY = CalculatorKey.createKey(DataSourcePoolProcessor.class.getName());

    public final static String MARK_STRING = "DataSourcePoolProcessor";

    void parallelLoad(Calculator calculator, boolean force);

    /**
     * get the current thread's data loaded earlier by key
     */
    DataModel getLoadedDataModel(Calculator calculator, String key);

    void clear();
}
