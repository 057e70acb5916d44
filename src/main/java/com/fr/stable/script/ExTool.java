package com.fr.stable.script;

/**
 * 分析公式相互引用时与界面交互的工具
 */
public interface ExTool {

    /**
     * 设置计算公式时是否建立引用关系
     *
     * @param createRelation 是否建立引用关系
     */
    void setCreateRelation(boolean createRelation);
}
