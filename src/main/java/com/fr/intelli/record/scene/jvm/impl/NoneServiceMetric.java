/*
 * A service metric with no behaviour, whose private constructor makes NONE the only instance.
 */
package com.fr.intelli.record.scene.jvm.impl;

public class NoneServiceMetric extends BaseServiceMetric
{
    public final static NoneServiceMetric NONE = new NoneServiceMetric();

    private NoneServiceMetric()
    {

    }
}
