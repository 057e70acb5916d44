package com.fr.page;

/**
 * 报表的页面设置(纸张、页边距、页眉页脚), 输出页眉页脚时使用.
 *
 * 具体的设置由报表引擎的实现提供.
 */
public interface ReportSettingsProvider {
}
