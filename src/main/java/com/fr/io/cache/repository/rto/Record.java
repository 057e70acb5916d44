/*
 * Captures one write-type operation made while the sub repository was offline, as a path and an
 * operation kind, and replays it onto the sub through recovery. The sub, and the cache that
 * supplies written bytes, are static and shared by every instance.
 */
package com.fr.io.cache.repository.rto;

import com.fr.io.cache.ehcache.element.ResourceElement;
import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.repository.ResourceRepository;
import com.fr.third.net.sf.ehcache.Ehcache;

/**
 * Record rest operations item
 */
public class Record {

    private static ResourceRepository sub;

    private static Ehcache cache;

    private String path;

    private OP op;

    public enum OP {
        /**
         * rest operation type
         */
        DELETE,
        WRITE,
        MKDIR,
        NEWFILE;
    }

    public static Record of(String path, OP op) {
        return new Record(path, op);
    }


    /**
     * Throws when either static is unset, for example after the owning repository shut down. WRITE
     * sends the bytes cached for the path at replay time, not a copy taken when the record was
     * made.
     */
    public void recovery() {
        if (cache == null || sub == null) {
            throw new RuntimeException("[Resource] No cache or sub repo set.");
        }

        switch (op) {
            case DELETE:
                sub.delete(path);
                break;
            case WRITE:
                // Fails if the path's entry is no longer in the cache.
                byte[] data = ((ResourceElement) cache.get(ResourceElementKey.createFromPath(path))).getData();
                sub.write(path, data);
                break;
            case MKDIR:
                sub.createDirectory(path);
                break;
            case NEWFILE:
                // A new file is recreated as a write with null data rather than through
                // createFile.
                sub.write(path, (byte[]) null);
                break;
        }
    }

    public Record(String path, OP op) {
        this.path = path;
        this.op = op;
    }

    public static void setSub(ResourceRepository sub) {
        Record.sub = sub;
    }

    public static void setCache(Ehcache cache) {
        Record.cache = cache;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public OP getOp() {
        return op;
    }

    public void setOp(OP op) {
        this.op = op;
    }
}
