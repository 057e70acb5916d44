package com.fr.stable;

import java.util.List;

/**
 * 把列表中的每个元素映射为另一个值, 见 {@link StableUtils#map(List, Mapper)}
 */
public interface Mapper {

    /**
     * 映射一个元素
     *
     * @param index   元素的位置
     * @param e       元素
     * @param context 整个列表
     * @return 映射后的值
     */
    Object map(int index, Object e, List context);
}
