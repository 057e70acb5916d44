/*
 * Routes Entity records to the Entity DAO, which reads them by namespace, replaces them on commit
 * and checks permissions for them.
 */
package com.fr.config.server.transport;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.auth.ConfigAuthManager;
import com.fr.config.dao.DaoContext;
import com.fr.config.entity.Base;
import com.fr.config.entity.Entity;

import java.util.List;
import java.util.Set;

public class EntityType implements TransportType<Entity> {
    @Override
    public List<Entity> fetch(String namespace) {
        return DaoContext.getEntityDao().find(namespace);
    }

    @Override
    public Class<Entity> type() {
        return Entity.class;
    }

    /**
     * Deletes all Entity records under each changed configuration's namespace before saving the
     * changes, so only the records listed in changes remain. A non-Entity element makes cast throw
     * ClassCastException.
     */
    @Override
    public void commit(Set<Class<? extends Configuration>> configs, List<? extends Base> changes) {
        for (Class<? extends Configuration> config : configs) {
            DaoContext.getEntityDao().deletePrefix(ConfigContext.getConfigInstance(config).getNameSpace());
        }
        for (Base entity : changes) {
            DaoContext.getEntityDao().saveOrUpdate(type().cast(entity));
        }
    }

    /**
     * Checks the configuration classes first and then each cast Entity; the first exception the
     * checker throws stops the loop.
     */
    @Override
    public void authCheck(Set<Class<? extends Configuration>> configs, List<? extends Base> changes) {
        for (Class<? extends Configuration> config : configs) {
            ConfigAuthManager.getChecker().check(config);
        }
        for (Base entity : changes) {
            Entity entity1 = type().cast(entity);
            ConfigAuthManager.getChecker().check(entity1);
        }
    }
}
