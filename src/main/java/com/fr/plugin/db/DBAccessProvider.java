/*
 * Re-exposes the database access provider contract in the plugin package, adding no members.
 */
package com.fr.plugin.db;

public interface DBAccessProvider extends com.fr.db.fun.DBAccessProvider {

}
