package com.fr.data.condition;

/**
 * 查询结果(如缓存中的一行结果), 按条件所指的列取出要比较的值
 */
public interface Result {

    /**
     * @param condition 条件
     * @return 条件所指列的值, 没有时为 null
     */
    Object toResult(CommonCondition condition);
}
