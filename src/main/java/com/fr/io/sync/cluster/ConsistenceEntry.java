/*
 * Pairs a resource path with its ResourceEntry and a consistency flag that starts false. The path
 * and entry are fixed when the object is built, and only code in this package can set the flag.
 */
package com.fr.io.sync.cluster;

import com.fr.io.monitor.ResourceEntry;

import java.io.Serializable;

public class ConsistenceEntry implements Serializable {
    private static final long serialVersionUID = -5659518904626583682L;
    private final String PATH;
    private final ResourceEntry ENTRY;
    private boolean consistence = false;

    public ConsistenceEntry(String path, ResourceEntry entry) {
        this.PATH = path;
        this.ENTRY = entry;
    }

    public String getPath() {
        return PATH;
    }

    public ResourceEntry getEntry() {
        return ENTRY;
    }

    public boolean getConsistence() {
        return consistence;
    }

    void setConsistence(boolean consistence){
        this.consistence = consistence;
    }
}
