/*
 * Receives resident cache events whose prefix it declares interest in through interestIn.
 */
package com.fr.config.holder;

public interface ResidentCacheListener {
    boolean interestIn(String prefix);

    void on(ResidentCacheEvent event);
}
