/*
 * Names the ways a repository can be applied. fromString maps a name to a constant and falls back
 * to SELECTABLE.
 */
package com.fr.io.context.info;

import com.fr.log.FineLoggerFactory;

import java.io.Serializable;

/**
 * 应用策略，枚举类
 *
 */
public enum RepositoryApplyPolicy implements Serializable {
    /**
     * 清理其他资源仓库配置
     */
    EXCLUSIVE,
    /**
     * 添加至已有配置中
     */
    ADDITIONAL,
    /**
     * 使其最小优先级，方便切换
     */
    SELECTABLE,
    /**
     * 临时实例，仅用一次，不缓存
     */
    DISPOSABLE;

    /**
     * 根据名称获取对应策略
     * @param name 策略名称
     * @return 策略实例
     */
    public static RepositoryApplyPolicy fromString(String name) {
        // valueOf needs an exact, case-sensitive constant name. For example, "exclusive" or null
        // throws, the error is logged, and SELECTABLE is returned.
        try {
            return RepositoryApplyPolicy.valueOf(name);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return RepositoryApplyPolicy.SELECTABLE;
    }
}
