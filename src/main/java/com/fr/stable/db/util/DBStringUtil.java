/*
 * Right-pads strings of middling length to a fixed width for an Oracle 9i CLOB case.
 */
package com.fr.stable.db.util;

import com.fr.stable.StringUtils;

public class DBStringUtil {
    //针对oracle9i做填充
    public final static int FILL_SIZE_FOR_ORACLE_9i = 2008;

    public static String dealWithClobStringLengthForOracle9i(String input) {
        // Bounds are inclusive: lengths 1000 and 2000 are padded to 2008, while 999, 2001 and null
        // come back unchanged.
        if (input != null && input.length() >= 1000 && input.length() <= 2000) {
            return StringUtils.rightPad(input, FILL_SIZE_FOR_ORACLE_9i);
        }
        return input;
    }
}
