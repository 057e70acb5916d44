/*
 * At startup, resubmits each cached group of records to the registered metric and then clears the
 * cache. Recovery is skipped when the registered metric is exactly DefaultMetric, or exactly
 * LogCacheMetric, which is first replaced by MetricRegistry.ZERO.
 */
package com.fr.intelli.record.substitute;

import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.scene.impl.DefaultMetric;
import com.fr.intelli.record.scene.impl.LogCacheMetric;
import com.fr.module.Activator;

import java.util.List;
import java.util.Set;

/**
 * 启动时将存入本地的缓存数据重新提交给当前的Metric
 * 当前Metric为LogCacheMetric时会替换为MetricRegistry.ZERO且不进行恢复，为DefaultMetric时也不进行恢复
 */
public class LogCacheRecoveryActivator extends Activator {

    @Override
    public void start() {
        if (validateMetricType()) {
            recoverData();
        }
    }

    @Override
    public void stop() {

    }


    private void recoverData() {

        Set<List<Object>> dataList = LogCacheManager.getInstance().getAllCache();
        for (List item : dataList) {
            MetricRegistry.getMetric().submit(item);
        }
        // Clearing runs only after every group has been submitted to the current metric.
        LogCacheManager.getInstance().clear();
    }

    /**
     * The class checks are exact, so subclasses still get recovery. Resubmitting to a
     * LogCacheMetric would only write the records back into the cache.
     */
    private boolean validateMetricType() {

        if (MetricRegistry.getMetric().getClass() == LogCacheMetric.class) {
            MetricRegistry.register(MetricRegistry.ZERO);
            return false;
        }
        if (MetricRegistry.getMetric().getClass() == DefaultMetric.class) {
            return false;
        }

        return true;
    }


}
