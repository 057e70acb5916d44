/*
 * A key typed by Class, whose private constructor makes KEY the only instance.
 */
package com.fr.intelli.record.scene;

import com.fr.module.BaseStableKey;

public class MetricKey extends BaseStableKey<Class> {

    public final static MetricKey KEY = new MetricKey();

    private MetricKey() {

    }
}
