/*
 * Declares a plugin type joining Mutable and DBAccessible, with its XML tag and current level
 * constants.
 */
package com.fr.db.fun;

import com.fr.plugin.db.accessor.DBAccessible;
import com.fr.stable.fun.mark.Mutable;

public interface DBAccessProvider extends Mutable, DBAccessible {

    String XML_TAG = "DBAccessProvider";

    int CURRENT_LEVEL = 1;

}
