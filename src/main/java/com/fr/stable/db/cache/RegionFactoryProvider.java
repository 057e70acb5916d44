/*
 * A Hibernate region factory that can also be asked to free cache memory.
 */
package com.fr.stable.db.cache;

import com.fr.third.org.hibernate.cache.spi.RegionFactory;

public interface RegionFactoryProvider extends RegionFactory {

    void recycleMemory();

}
