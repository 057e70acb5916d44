/*
 * An empty marker interface for service metrics; it declares no methods.
 */
package com.fr.intelli.record.scene.jvm;

public interface ServiceMetric
{
}
