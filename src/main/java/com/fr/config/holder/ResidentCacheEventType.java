/*
 * Kinds of resident cache change carried by ResidentCacheEvent: an entry added or removed.
 */
package com.fr.config.holder;

public enum  ResidentCacheEventType {
    ADD,
    REMOVE
}
