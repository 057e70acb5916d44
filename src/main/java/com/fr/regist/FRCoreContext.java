package com.fr.regist;

import com.fr.stable.StringUtils;

/**
 * Entry to the registered licence. No licence ships with the product and none is made here, so
 * every check refuses: not on trial, no capacity, and empty licence items.
 */
public class FRCoreContext {

    /**
     * One shared licence serves every caller; it grants nothing and never changes.
     */
    private static final License NONE = new License();

    private FRCoreContext() {
    }

    /**
     * the registered licence; with none present, one that grants nothing
     *
     * @return licence
     */
    public static License getLicense() {
        return NONE;
    }

    /**
     * an item of the registered licence; empty while no licence is present
     *
     * @param item item
     * @return value of the item
     */
    public static String getLicenseItem(LicenseItem item) {
        // The item is not read; every item comes back empty.
        return StringUtils.EMPTY;
    }

    /**
     * What the licence grants.
     */
    public static final class License {

        /**
         * The constructor is private, so NONE is the only instance.
         */
        private License() {
        }

        /**
         * whether the licence is a trial one (trial lifts some limits)
         */
        public boolean isOnTrial() {
            return false;
        }

        /**
         * how many different data connections the licence allows
         */
        public int maxDataConnectionLevel() {
            // Zero, so no data connection level is granted.
            return 0;
        }
    }
}
