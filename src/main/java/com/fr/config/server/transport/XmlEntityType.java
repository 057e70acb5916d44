/*
 * Routes XmlEntity records to the XmlEntity DAO, which reads them by namespace, replaces them on
 * commit and checks permissions for them.
 */
package com.fr.config.server.transport;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.auth.ConfigAuthManager;
import com.fr.config.dao.DaoContext;
import com.fr.config.entity.Base;
import com.fr.config.entity.XmlEntity;

import java.util.List;
import java.util.Set;

public class XmlEntityType implements TransportType<XmlEntity> {
    @Override
    public List<XmlEntity> fetch(String namespace) {
        return DaoContext.getXmlEntityDao().find(namespace);
    }

    @Override
    public Class<XmlEntity> type() {
        return XmlEntity.class;
    }

    /**
     * Clears the stored XmlEntity records under each changed configuration's namespace first and
     * then saves every change. Records not resent are therefore lost. A non-XmlEntity element
     * makes cast throw ClassCastException.
     */
    @Override
    public void commit(Set<Class<? extends Configuration>> configs, List<? extends Base> changes) {
        for (Class<? extends Configuration> config : configs) {
            DaoContext.getXmlEntityDao().deletePrefix(ConfigContext.getConfigInstance(config).getNameSpace());
        }
        for (Base entity : changes) {
            DaoContext.getXmlEntityDao().saveOrUpdate(type().cast(entity));
        }
    }

    /**
     * Checks the changed configuration classes before the records; the first exception from the
     * checker ends the check, and ServerCommit converts it to ConfigException.
     */
    @Override
    public void authCheck(Set<Class<? extends Configuration>> configs, List<? extends Base> changes) {
        for (Class<? extends Configuration> config : configs) {
            ConfigAuthManager.getChecker().check(config);
        }
        for (Base entity : changes) {
            XmlEntity entity1 = type().cast(entity);
            ConfigAuthManager.getChecker().check(entity1);
        }
    }
}
