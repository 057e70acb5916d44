/*
 * Lock modes for path locking, where a lock on a path also takes each ancestor in the matching
 * child mode, and two tables decide which pairs of modes conflict.
 */
package com.fr.collections.common;

public enum LockMode {

    /*
     * 允许兼容锁
     *         SHARED   EXCLUSIVE  CHILD_SHARED    CHILD_EXCLUSIVE
     * SHARED     true      false     true          false
     * EXCLUSIVE  false     false     false         false
     * CHILD_SHARED true    false      true          true
     * CHILD_EXCLUSIVE false false    true          true
     *
     *
     */
    SHARED(0),
    EXCLUSIVE(1),
    CHILD_SHARED(2),
    CHILD_EXCLUSIVE(3);

    private int index;

    /**
     * Indexed [mode][other] by getIndex, true meaning conflict; e.g. SHARED against EXCLUSIVE
     * reads [0][1], which is true, while SHARED against SHARED reads [0][0], false.
     */
    private static boolean[][] exclusionMatrix = {{false, true, false, true},
            {true, true, true, true}, {false, true, false, false},
            {true, true, false, false}
    };

    /**
     * Differs from exclusionMatrix in one cell only: EXCLUSIVE against SHARED, [1][0], is false
     * here, so promotion is not blocked by a shared hold.
     */
    private static boolean[][] exclusionMatrixForPromote = {{false,true,false,true},
            {false,true,true,true},{false,true,false,false},{true,true,false,false}
    };

    LockMode(int index) {
        this.index = index;
    }

    public static boolean isConflict(LockMode mode, LockMode other, boolean promote) {
        if (promote){
            return exclusionMatrixForPromote[mode.getIndex()][other.getIndex()];
        }
        return exclusionMatrix[mode.getIndex()][other.getIndex()];
    }

    public static LockMode getMode(int index) {
        switch (index) {
            case 0:
                return SHARED;
            case 1:
                return EXCLUSIVE;
            case 2:
                return CHILD_SHARED;
            case 3:
                return CHILD_EXCLUSIVE;
            default:
                throw new UnsupportedOperationException("unsupported lock index:" + index);
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Gives the mode used on ancestor paths: SHARED maps to CHILD_SHARED, EXCLUSIVE to
     * CHILD_EXCLUSIVE, and child modes map to themselves.
     */
    public LockMode getParentLockMode() {
        switch (this) {
            case SHARED:
                return CHILD_SHARED;
            case EXCLUSIVE:
                return CHILD_EXCLUSIVE;
            default:
                return this;
        }
    }
}
