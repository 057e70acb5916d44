package com.fr.regist.remove;

/**
 * The licence remover of this node. No licence is present, so no node is ever ready to remove and
 * a removal is refused.
 */
public class FineLicenseRemoveController implements LicenseRemoveController {

    /**
     * The only instance, since the constructor is private.
     */
    public static final FineLicenseRemoveController INSTANCE = new FineLicenseRemoveController();

    private FineLicenseRemoveController() {
    }

    @Override
    public void remove(int migrationCapacity) {
        // isReadyToRemove is always false, so every call throws, whatever the capacity, including
        // zero or negative.
        if (!isReadyToRemove()) {
            throw new IllegalStateException("No license is registered on this node, nothing to remove");
        }
    }

    @Override
    public boolean isReadyToRemove() {
        return false;
    }
}
