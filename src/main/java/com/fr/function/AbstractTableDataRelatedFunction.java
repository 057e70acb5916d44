package com.fr.function;

import com.fr.general.data.DataModel;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * 与数据集相关的函数: 先检查参数, 再由参数取得数据集的数据, 最后用数据计算
 */
public abstract class AbstractTableDataRelatedFunction extends AbstractFunction {

    /**
     * 参数不合法时返回Primitive.ERROR_NAME
     */
    @Override
    public Object run(Object[] args) {
        // Validation runs first, so generateDataModel may rely on valid arguments; run must still
        // cope with a null data model.
        if (!validateArgs(args)) {
            return Primitive.ERROR_NAME;
        }
        return run(args, generateDataModel(args));
    }

    /**
     * 用数据集的数据计算
     *
     * @param args      参数
     * @param dataModel 数据, 数据集不存在时为null
     * @return 结果
     */
    public abstract Object run(Object[] args, DataModel dataModel);

    /**
     * 检查参数
     *
     * @param args 参数
     * @return 合法返回true
     */
    public abstract boolean validateArgs(Object[] args);

    /**
     * 由参数取得数据集的数据
     *
     * @param args 参数, 已通过检查
     * @return 数据, 取不到时为null
     */
    public abstract DataModel generateDataModel(Object[] args);

    @Override
    public Type getType() {
        return REPORT;
    }
}
