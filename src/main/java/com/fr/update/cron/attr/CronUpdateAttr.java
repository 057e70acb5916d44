/*
 * Wraps the cron expression taken from a task's attributes under the cronUpdate.cron key.
 */
package com.fr.update.cron.attr;

import com.fr.stable.StringUtils;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * 定时更新任务
 */
public class CronUpdateAttr {

    public static final String CRON_KEY = "cronUpdate.cron";

    /**
     * 定时更新的cron表达式
     */
    private final String cron;

    private CronUpdateAttr(String cron) {
        this.cron = cron;
    }

    @Nullable
    public static CronUpdateAttr create(Map<String, String> map) {
        String cron = map.get(CRON_KEY);
        // create returns null when the key is absent or empty, so an existing object always holds
        // a non-empty cron.
        return StringUtils.isEmpty(cron) ? null : new CronUpdateAttr(cron);

    }

    public String getCron() {
        return cron;
    }
}
