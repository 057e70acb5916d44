package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.mark.Immutable;

/**
 * Only holders for which isSupportedType returns true should be passed to getOrCreate.
 */
public interface DataModelFillProcessor extends Immutable {

    public final static String MARK_STRING = "DataModelFillProcessor";


    /**
     * 返回一个数据的冻结/解冻数据集
     *
     * @param dataModelObj 数据
     * @param creatorObj   数据集
     * @return 更新后的数据集
     */
    ObjectHolder getOrCreate(ObjectHolder dataModelObj, Object creatorObj);

    /**
     * 是否适配当前类型数据(适配的数据需要配合getOrCreate方法使用)
     *
     * @param dataModelObj
     * @return
     */
    boolean isSupportedType(ObjectHolder dataModelObj);
}
