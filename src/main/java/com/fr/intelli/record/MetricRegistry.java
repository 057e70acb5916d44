/*
 * Process-wide holder of the active Metric and ServiceMetric; the interceptors and
 * ConsumePoint.Builder read it at the moment they submit.
 */
package com.fr.intelli.record;

import com.fr.intelli.record.scene.Metric;
import com.fr.intelli.record.scene.impl.DefaultMetric;
import com.fr.intelli.record.scene.impl.LogCacheMetric;
import com.fr.intelli.record.scene.jvm.ServiceMetric;
import com.fr.intelli.record.scene.jvm.impl.NoneServiceMetric;

public class MetricRegistry {
    public static final Metric ZERO = new DefaultMetric();
    public static final Metric SUBSTITUTE = new LogCacheMetric();

    /**
     * Starts as SUBSTITUTE until register supplies another Metric.
     */
    private static Metric metric = SUBSTITUTE;
    private static ServiceMetric serviceMetric = NoneServiceMetric.NONE;




    /**
     * A null argument is ignored and the current Metric stays in place.
     */
    public static void register(Metric metric){
        if (metric != null){
            MetricRegistry.metric = metric;
        }
    }

    public static void register(ServiceMetric serviceMetric){
        if (serviceMetric != null){
            MetricRegistry.serviceMetric = serviceMetric;
        }
    }




    public static Metric getMetric(){
        return metric;
    }

    public static ServiceMetric getServiceMetric(){
        return  serviceMetric;
    }

    /**
     * Switches to ZERO, not back to the starting SUBSTITUTE, and sets the service metric back to
     * NONE.
     */
    public static void reset(){
        metric = ZERO;
        serviceMetric = NoneServiceMetric.NONE;
    }
}
