/*
 * Lists four kinds of bootstrap synchronization: put, remove, update, and no change.
 */
package com.fr.ehcache.cluster.bootstrap;

import java.io.Serializable;

public enum BootstrapSyncType implements Serializable {

    PUT, REMOVE, UPDATE, CHANGELESS
}
