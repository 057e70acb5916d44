package com.fr.data.impl.formuladic;

import java.util.List;

/**
 * 公式数据字典的值生成者: 由实际值得到显示值, 并给出全部键值对
 */
public interface FormulaValueProducer {

    /**
     * @param key 实际值
     * @return 显示值
     */
    Object getValue(Object key);

    /**
     * @return 全部键值对
     */
    List getKVS();
}
