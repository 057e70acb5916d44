/*
 * Contract with two calls: record takes a DBMetric, and submit takes an execute id string;
 * instances are registered through DBMeterFactory.
 */
package com.fr.measure;

import com.fr.measure.metric.DBMetric;

public interface DBMeter {

    void record(DBMetric result);

    void submit(String executeId);
}
