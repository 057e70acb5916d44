/*
 * Keeps one process-wide EmailManagerProvider class and builds providers from it.
 */
package com.fr.base;

import com.fr.log.FineLoggerFactory;

/**
 * 邮件服务扩展类
 */
public class EmailConf {

    private static Class<? extends EmailManagerProvider> email_class;

    /**
     * 设置邮件管理类
     *
     * @param emailClass 邮件管理类，为null时不修改
     */
    public static void setEmailClass(Class<? extends EmailManagerProvider> emailClass) {
        if (emailClass != null) {
            email_class = emailClass;
        }
    }

    static EmailManagerProvider createEmptyProvider() {
        // Each call creates a fresh provider with the no-argument constructor. When no class is
        // set, or when instantiation fails (the failure is logged), EmailManagerProvider.EMPTY is
        // returned.
        if (email_class != null) {
            try {
                return email_class.newInstance();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        return EmailManagerProvider.EMPTY;
    }
}
