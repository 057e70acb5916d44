/*
 * Marker interface with no methods, extended by FineTokenLimiterConfig.
 */
package com.fr.collections.api;

public interface CollectionObjectConfigure {
}
