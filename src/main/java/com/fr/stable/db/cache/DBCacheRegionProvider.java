/*
 * Supplies the Hibernate cache region factory used by a database setup.
 */
package com.fr.stable.db.cache;

public interface DBCacheRegionProvider {
    RegionFactoryProvider getRegionFactory();
}
