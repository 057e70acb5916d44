/*
 * Names the three kinds of jar difference reported between cluster nodes and carries the localized
 * heading used for each in the difference text.
 */
package com.fr.cluster.engine.member.consistence.probe.jar;

import com.fr.locale.InterProviderFactory;

/**
 * Jar包不一致信息对应说明
 */
public enum JarExceptionType {
    /**
     * 缺少问题
     */
    LACK(InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Jar_Lack")),

    /**
     * 多余问题
     */
    SURPLUS(InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Jar_Surplus")),

    /**
     * 不一致问题
     */
    INCONSISTENCE(InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Inconsistence"));

    /**
     * Looked up once when the enum class initializes, so it uses the locale provider active at
     * that moment.
     */
    private String description = null;

    JarExceptionType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
