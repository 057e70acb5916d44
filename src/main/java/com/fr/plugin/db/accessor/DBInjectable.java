/*
 * Callback type that receives a ready database accessor once one is available.
 */
package com.fr.plugin.db.accessor;

import com.fr.stable.db.accessor.DBAccessor;

public interface DBInjectable {

    void onDBAvailable(DBAccessor dbAccessor);
}
