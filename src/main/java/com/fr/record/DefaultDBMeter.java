/*
 * Records SQL timing for the current session and later reports it. record stores a DBMetric
 * through SessionLocalManager and logs its time. submit builds one TemplateSQLMessage for each
 * metric stored for the session and sends it to MetricRegistry.
 */
package com.fr.record;

import com.fr.intelli.record.MetricRegistry;
import com.fr.log.FineLoggerFactory;
import com.fr.log.message.TemplateSQLMessage;
import com.fr.measure.DBMeter;
import com.fr.measure.metric.DBMetric;
import com.fr.web.session.SessionLocalManager;

public class DefaultDBMeter implements DBMeter {

    @Override
    public void record(DBMetric metric) {
        SessionLocalManager.recordSql(metric);
        FineLoggerFactory.getLogger().info("sql time: {} ms!", metric.getSqlTime());
    }

    @Override
    public void submit(String sql) {
        // Every stored metric is reported under the same sql string. If the session has no
        // metrics, nothing is submitted.
        for (DBMetric metric : SessionLocalManager.getSqlMetric()) {
            MetricRegistry.getMetric().submit(TemplateSQLMessage.build(sql, metric.getDsName(),
                    metric.getSqlTime(), metric.getRowCount(), metric.getColumnCount(),
                    metric.getConnectionId(), metric.getConnectionName()));
        }
    }
}
