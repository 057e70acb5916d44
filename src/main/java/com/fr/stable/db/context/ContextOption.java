/*
 * Supplies the database provider that a context works against.
 */
package com.fr.stable.db.context;

import com.fr.stable.db.DBProvider;

public interface ContextOption {
    public DBProvider getDBProvider();


}
