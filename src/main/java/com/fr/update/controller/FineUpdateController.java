/*
 * Drives the update process. start first rebuilds the update folder and hands the parsed task
 * settings to the bridge's loader, then runs the launch, cron and clear runners in that order. Any
 * Throwable stops the sequence where it occurred and is logged only at debug level, so a failed
 * prepare skips all three runners. stop drops the runner references.
 */
package com.fr.update.controller;

import com.fr.log.FineLoggerFactory;
import com.fr.update.ResourceUpdateBridge;
import com.fr.update.base.FineUpdateUnit;
import com.fr.update.base.UpdateTaskAttr;
import com.fr.update.runner.ClearTaskRunner;
import com.fr.update.runner.CronTaskRunner;
import com.fr.update.runner.LaunchTaskRunner;

import java.io.IOException;
import java.util.List;

/**
 * 用于监听并处理FR模块升级(定时项目, 自更新项目)
 */
public class FineUpdateController implements UpdateController {

    private LaunchTaskRunner launchTaskRunner;
    private CronTaskRunner cronTaskRunner;
    private ClearTaskRunner clearTaskRunner;

    public FineUpdateController() {
        this.launchTaskRunner = new LaunchTaskRunner();
        this.cronTaskRunner = new CronTaskRunner();
        this.clearTaskRunner = new ClearTaskRunner();
    }

    /**
     * 1. 预加载更新单元[初始化]
     * <p>
     * 升级单元存在并且升级任务成功写入磁盘, 才进行下一步
     * <p>
     * <p>
     * 2. 实时任务执行
     */
    @Override
    public void start() {
        try {
            prepare();
            launchTaskRunner.run();
            cronTaskRunner.run();
            clearTaskRunner.run();
        } catch (Throwable e) {
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug(e.getMessage(), e);
                FineLoggerFactory.getLogger().debug("[Resource] Update controller start failed");
            }
        }
    }

    /**
     * 更新资源加载
     */
    private void prepare() throws IOException {
        // makeNew deletes any existing update folder first, so tasks are read from a fresh
        // extraction rather than from leftover files.
        FineUpdateUnit updateUnit = FineUpdateUnit.makeNew();
        List<UpdateTaskAttr> attrList = updateUnit.read();
        // 加载任务
        ResourceUpdateBridge.getInstance()
                .getLoader()
                .load(attrList);
    }

    @Override
    public void stop() {
        launchTaskRunner = null;
        cronTaskRunner = null;
        clearTaskRunner = null;
    }
}
