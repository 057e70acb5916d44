/*
 * Routes ClassHelper records to the ClassHelper DAO, which reads them by namespace, replaces them
 * on commit and checks permissions for them.
 */
package com.fr.config.server.transport;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.auth.ConfigAuthManager;
import com.fr.config.dao.DaoContext;
import com.fr.config.entity.Base;
import com.fr.config.entity.ClassHelper;

import java.util.List;
import java.util.Set;

public class ClassHelperType implements TransportType<ClassHelper> {
    @Override
    public List<ClassHelper> fetch(String namespace) {
        return DaoContext.getClassHelperDao().find(namespace);
    }

    @Override
    public Class<ClassHelper> type() {
        return ClassHelper.class;
    }

    /**
     * First deletes every ClassHelper record under each changed configuration's namespace, then
     * saves each change. Records not present in changes therefore disappear. cast throws
     * ClassCastException on a non-ClassHelper entity.
     */
    @Override
    public void commit(Set<Class<? extends Configuration>> configs, List<? extends Base> changes) {
        for (Class<? extends Configuration> config : configs) {
            DaoContext.getClassHelperDao().deletePrefix(ConfigContext.getConfigInstance(config).getNameSpace());
        }
        for (Base entity : changes) {
            DaoContext.getClassHelperDao().saveOrUpdate(type().cast(entity));
        }
    }

    /**
     * Checks each changed configuration class, then each changed record, and stops at the first
     * exception the checker throws.
     */
    @Override
    public void authCheck(Set<Class<? extends Configuration>> configs, List<? extends Base> changes) {
        for (Class<? extends Configuration> config : configs) {
            ConfigAuthManager.getChecker().check(config);
        }
        for (Base entity : changes) {
            ClassHelper classHelper = type().cast(entity);
            ConfigAuthManager.getChecker().check(classHelper);
        }
    }
}
