/*
 * An abstract base for service metrics that adds no behaviour to the marker interface.
 */
package com.fr.intelli.record.scene.jvm.impl;

import com.fr.intelli.record.scene.jvm.ServiceMetric;

public abstract class BaseServiceMetric implements ServiceMetric
{
}
