/*
 * Lists the licence sources, each with a fixed integer code from 0 to 3, used when the type is
 * saved as a number.
 */
package com.fr.base.regist;

public enum LicenseType {
    File(0),
    Dongle(1),
    PrivateServer(2),
    PublicServer(3);
    private int description;

    LicenseType(int description) {
        this.description = description;
    }

    public int toInt() {
        return this.description;
    }

    /**
     * Searches the values in order for a matching code; any unmatched code, such as -1 or 4,
     * returns File rather than failing.
     */
    public static LicenseType parse(int i) {
        LicenseType[] types = values();
        int count = types.length;

        for (int index = 0; index < count; ++index) {
            LicenseType type = types[index];
            if (type.description == i) {
                return type;
            }
        }

        return File;
    }
}
