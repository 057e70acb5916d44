package com.fr.intelli.record;

/**
 * 可测量对象内存
 */
public interface Measurable {

    /**
     * 生成可持久化的实体
     * @param object 测量结果
     * @param args 附加参数
     */
    public Object durableEntity(MeasureObject object, Object ... args);

    /**
     * 计算测量单元
     */
    public MeasureUnit measureUnit();

}
