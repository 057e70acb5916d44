package com.fr.update.cron;

import com.fr.update.cron.attr.CronUpdateAttr;

/**
 * 定时升级任务上下文
 */
public interface CronUpdateContext {
    /**
     * 获取定时任务参数
     *
     * @return 定时任务参数
     */
    CronUpdateAttr getAttr();
}
