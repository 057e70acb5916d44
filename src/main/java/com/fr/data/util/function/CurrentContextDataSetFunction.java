/*
 * Singleton resolver that evaluates data-set formula calls against the Calculator of the sheet
 * executor bound to the current thread. Each resolveFunction variant adds the data set name to a
 * list stored on that calculator under CUR_DSNAME, and removes it again in a finally block. The
 * matching filter selects row indexes, evaluates the result expression over those rows, and hands
 * the values to a distinct step that may drop duplicates. Column, column count, column name and
 * value lookups all return null.
 */
package com.fr.data.util.function;

import com.fr.base.DataModelCreator;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.DeathCycleException;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.Node;

import java.util.HashSet;
import java.util.List;

/**
 *  由当前Calculator获取数据字典进行相应计算操作。如果数据字典出现死循环，则抛出DeathCycleException。
 */
public class CurrentContextDataSetFunction extends DataSetFunction {

    /**
     * Created eagerly; the private constructor means getInstance is the only way to obtain it.
     */
    private static final CurrentContextDataSetFunction instance = new CurrentContextDataSetFunction();

    // 记录当前DS调用链
    public static final CalculatorKey CUR_DSNAME = CalculatorKey.createKey("CURRENT_DS_NAME");

    public static CurrentContextDataSetFunction getInstance() {
        return instance;
    }

    private CurrentContextDataSetFunction() {

    }

    /**
     * Returns null when there are no parameters, the name is blank, or no executor or calculator
     * is bound. Node 0 is the result expression, nodes 1 and 2 feed the source filter, and an
     * optional node 3 controls deduplication. The calculator must already hold a List under
     * CUR_DSNAME, because it is cast and used without a null check.
     */
    public Object resolveFunction(String functionName, Node[] parameterNodes) {
        if (parameterNodes.length == 0) {
            return null;
        }
        if (StringUtils.isBlank(functionName)) {
            return null;
        }

        // 获取当前线程中的工作簿（通过线程中的工作簿再获取当前运行的Calculator）
        DataModelCreator tableDataSource = SynchronizedLiveDataModelUtils.getSheetExecutor();
        if (tableDataSource == null || tableDataSource.getCurrentCalculator() == null) {
            return null;
        }
        Calculator calculator = tableDataSource.getCurrentCalculator();

        List dsNameList = (List) calculator.getAttribute(CUR_DSNAME);
        // If evaluating data set A reaches A again, A is already in the list and the exception is
        // thrown. Two calls to A one after another are both allowed, because the finally removes
        // the name after the first call.
        if (!dsNameList.contains(functionName)) {
            dsNameList.add(functionName);
        } else { // 死循环
            throw new DeathCycleException(calculator, "Death cycle exists at calculating " + functionName);
        }

        try {
            return filter(functionName, parameterNodes, calculator);
        } finally {
            dsNameList.remove(functionName); // 计算完成后移除字典名称
        }
    }

    /**
     * A model that is not already a DefaultIndexDataModel is wrapped in one. With fewer than three
     * parameters nothing is filtered and the result is null.
     */
    private Object filter(String functionName, Node[] parameterNodes, Calculator calculator) {
        DataModel dataModel = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, functionName);

        DefaultIndexDataModel model = (dataModel instanceof DefaultIndexDataModel) ? (DefaultIndexDataModel) dataModel : new DefaultIndexDataModel(dataModel);

        if (parameterNodes.length > 2) {
            int[] allrArray = fn_source_filter(parameterNodes[1], parameterNodes[2], model, calculator);
            if (allrArray.length == 0) {
                return null;
            }

            SingleRowNameSpace currentRNS = new SingleRowNameSpace(dataModel, -1, null);
            // This name space is removed once the result has been computed.
            calculator.pushNameSpace(currentRNS);
            // The finally removes the pushed name space even when evaluation or distinct throws.
            try {
                Object[] result = fn_cc_ex_result(parameterNodes[0], allrArray, dataModel, currentRNS, calculator);
                return distinct(parameterNodes, calculator, result);
            } finally {
                calculator.removeNameSpace(currentRNS);
            }
        }

        return null;
    }

    /*
     * 去除array[] 中重复的对象.
     */
    private Object distinct(Node[] parameterNodes, Calculator c, Object[] a) {
        // Deduplication stays on unless a fourth parameter is given. That parameter keeps it on
        // only when it evaluates to Boolean.TRUE, so a value such as 1 or the text "true" turns it
        // off. An evaluation error is logged and leaves deduplication on.
        boolean distinct = true;
        if (parameterNodes.length > 3) {
            try {
                distinct = Boolean.TRUE.equals(c.evalValue(parameterNodes[3]));
            } catch (UtilEvalError e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        if (!distinct) { // 不要求去重复
            return new FArray(a);
        }
        // HashSet drops repeats by equals and hashCode and does not keep row order; for example b,
        // a, b becomes two elements in the set's own order.
        HashSet set = new HashSet();
        for (int i = 0; i < a.length; i++) {
            set.add(a[i]);
        }
        return new FArray(set.toArray(new Object[0]));
    }

    /**
     * Unlike the other variant, this one needs only node 0. Node 1, if present, filters the rows,
     * and goalType 'G' asks for duplicates to be dropped.
     */
    public Object resolveFunction(String functionName, Node[] parameterNodes, char goalType) {
        if (parameterNodes.length == 0) {
            return null;
        }

        if (StringUtils.isBlank(functionName)) {
            return null;
        }
        // 获取当前线程中的工作簿（通过线程中的工作簿再获取当前运行的Calculator）
        DataModelCreator tableDataSource = SynchronizedLiveDataModelUtils.getSheetExecutor();
        if (tableDataSource == null || tableDataSource.getCurrentCalculator() == null) {
            return null;
        }
        Calculator calculator = tableDataSource.getCurrentCalculator();

        List dsNameList = (List) calculator.getAttribute(CUR_DSNAME);
        if (!dsNameList.contains(functionName)) {
            dsNameList.add(functionName);
        } else {
            throw new DeathCycleException(calculator, "Death cycle exists at calculating " + functionName);
        }
        try {
            return filter(functionName, parameterNodes, goalType, calculator);
        } finally {
            dsNameList.remove(functionName); // 计算完成后移除字典名称
        }
    }

    private Object filter(String functionName, Node[] parameterNodes, char goalType, Calculator calculator) {
        DataModel dataModel = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, functionName);
        int[] allrArray = null;
        try {
            // A missing model, or one with no columns or no rows, yields null. Otherwise filtering
            // starts from IntList.range over the row count.
            if (dataModel == null || dataModel.getColumnCount() == 0 || dataModel.getRowCount() == 0) {
                return null;
            }
            allrArray = IntList.range(dataModel.getRowCount());
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }

        SingleRowNameSpace currentRNS = new SingleRowNameSpace(dataModel, -1, null);
        calculator.pushNameSpace(currentRNS);

        // The name space is pushed only while filtering runs. It is removed on the early return
        // for an empty selection, and also before the result is computed.
        if (parameterNodes.length > 1) {
            allrArray = fn_source_filter(parameterNodes[1], allrArray, currentRNS, calculator);
            if (allrArray.length == 0) {
                calculator.removeNameSpace(currentRNS);
                return null;
            }
        }
        // 过滤完成后移除名字空间，再计算结果
        calculator.removeNameSpace(currentRNS);
        Object[] result = fn_cc_ex_result(parameterNodes[0], allrArray, dataModel, currentRNS, calculator);

        return distinct(goalType, result);
    }

    /*
     * 去除array[] 中重复的对象.
     */
    private Object distinct(char goalType, Object[] a) {
        // Only 'G' removes repeats; any other goal type returns every value, repeats included, in
        // row order.
        if ('G' != goalType) { // 不要求去重复
            return new FArray(a);
        }
        HashSet set = new HashSet();
        for (int i = 0; i < a.length; i++) {
            set.add(a[i]);
        }
        return new FArray(set.toArray(new Object[0]));
    }

    /**
     * Delegates to the three-argument resolveFunction, so goalType governs deduplication.
     */
    @Override
    public Object resolveXFunction(String functionName, Node[] parameterNodes, char goalType) {
        return resolveFunction(functionName, parameterNodes, goalType);
    }

    /**
     * This resolver answers column, column count, column name and value lookups with null whatever
     * the input.
     */
    @Override
    public Object resolveColumn(String functionName, Node[] parameterNodes) {
        return null;
    }

    @Override
    public Object resolveColumnCount(String functionName, Node[] parameterNodes) {
        return null;
    }

    @Override
    public Object resolveColumnName(String functionName, Node[] parameterNodes) {
        return null;
    }

    @Override
    public Object resolveValue(String functionName, Node[] parameterNodes) {
        return null;
    }
}
