/*
 * A per-entity-class strategy that ServerCommit and ServerDataFetcher pick by comparing an
 * entity's class with type().
 */
package com.fr.config.server.transport;

import com.fr.config.Configuration;
import com.fr.config.entity.Base;

import java.util.List;
import java.util.Set;

public interface TransportType<T extends Base> {
    List<T> fetch(String namespace);
    Class<T> type();
    void commit(Set<Class<? extends Configuration>> configs, List<? extends Base> changes);
    void authCheck(Set<Class<? extends Configuration>> configs, List<? extends Base> changes);
}
