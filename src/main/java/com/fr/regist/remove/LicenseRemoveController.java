package com.fr.regist.remove;

/**
 * Removes (migrates away) the licence of cluster nodes.
 */
public interface LicenseRemoveController {

    /**
     * removes the licence of the given number of nodes
     *
     * @param migrationCapacity number of nodes
     */
    void remove(int migrationCapacity);

    /**
     * whether this node holds a licence that may be removed
     *
     * @return ready or not
     */
    boolean isReadyToRemove();
}
