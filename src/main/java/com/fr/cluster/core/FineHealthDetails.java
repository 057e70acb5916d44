package com.fr.cluster.core;

import java.io.Serializable;

/**
 * 描述一个健康检查的结果.
 *
 */
public interface FineHealthDetails extends Serializable {

    /**
     * 返回触发健康检查报错的模块类型.
     * @return 返回模块的类型
     */
    Type moduleType();

    /**
     * 返回健康检查的相关描述信息.
     * @return 描述文本
     */
    String getDetail();

    /**
     * 得到健康检查的级别.
     * 可分为HEALTH，SUB_HEALTH，DISEASE，DEATH
     * @return 级别
     */
    Level getLevel();

    /**
     * 得到发生问题所在节点.
     * @return 节点ID
     */
    String getNode();

    /**
     * 得到问题优先等级.
     * ATTENTION，是可以自动恢复的问题.
     * DANGER，是需要人为介入，但不影响服务启动的问题.
     * FATAL，是可能导致服务启动失败的严重问题.
     * @return 优先级别
     */
    Priority getPriority();

    /**
     * 重写hashcode.
     * @return 返回hashcode
     */
    int hashCode();

    /**
     * 重写equals方法.
     * @param obj 另一对象
     * @return 是否相等
     */
    boolean equals(Object obj);

    /**
     * 健康检查结果的级别.
     */
    enum Level {
        /**
         * Ordered from best to worst; comparisons by ordinal follow that order.
         */
        HEALTH, SUB_HEALTH, DISEASE, DEATH
    }

    /**
     * 健康检查结果的优先级.
     */
    enum Priority {
        /**
         * Ordered by severity, ATTENTION lowest and FATAL highest.
         */
        ATTENTION, DANGER, FATAL
    }

    /**
     * 报错模块的类型.
     */
    enum Type {
        /**
         * UNDEFINED covers a result not tied to a known module.
         */
        UNDEFINED, CLUSTER_MEMBER_MODULE, STATE_SERVICE_MODULE;
    }

}
