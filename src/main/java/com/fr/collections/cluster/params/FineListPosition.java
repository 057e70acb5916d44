package com.fr.collections.cluster.params;

/**
 * @description: element position
 */
public enum FineListPosition {
    /**
     * Places an element either before or after another one.
     */
    BEFORE, AFTER;
}
