/*
 * Abstract runtime exception base for cluster redirect failures, constructible only from this
 * package.
 */
package com.fr.web.core.cluster;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * 集群重定向异常
 */
public abstract class ClusterRedirectException extends IntelligenceRuntimeException {
    ClusterRedirectException(String msg) {
        super(msg);
    }
}
