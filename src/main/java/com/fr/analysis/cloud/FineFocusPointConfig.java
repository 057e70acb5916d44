/*
 * Configuration holding one boolean setting, whether screen-fit information may be recorded, which
 * defaults to true. getInstance fetches the instance from ConfigContext on first use and caches it
 * in a static field.
 */
package com.fr.analysis.cloud;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

/**
 * 决策报告埋点配置项
 */
public class FineFocusPointConfig extends DefaultConfiguration {


    private static FineFocusPointConfig focusPointConfig = null;

    @Identifier("allowRecordFitInfo")
    private Conf<Boolean> allowRecordFitInfo = Holders.simple(true);

    public static FineFocusPointConfig getInstance() {
        if (focusPointConfig == null) {
            focusPointConfig = ConfigContext.getConfigInstance(FineFocusPointConfig.class);
        }
        return focusPointConfig;
    }


    /**
     * 是否记录屏幕大小信息
     *
     * @return 是否记录屏幕大小信息
     */
    public boolean isAllowRecordFitInfo() {
        return allowRecordFitInfo.get();
    }

    /**
     * 设置是否记录屏幕大小信息
     * @param  allowRecordFitInfo 是否记录屏幕大小信息
     */
    public void setAllowRecordFitInfo(boolean allowRecordFitInfo) {
        // Writes through the Conf holder, so later calls to isAllowRecordFitInfo read the new
        // value.
        this.allowRecordFitInfo.set(allowRecordFitInfo);
    }

}
