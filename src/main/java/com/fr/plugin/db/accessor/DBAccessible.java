/*
 * Marks a DB-injectable type that also supplies the DAO providers its accessor should expose.
 */
package com.fr.plugin.db.accessor;

import com.fr.stable.db.dao.DAOProvider;

public interface DBAccessible extends DBInjectable {
    DAOProvider[] registerDAO();
}
