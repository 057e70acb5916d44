/*
 * Wires the configuration storage layer into the module lifecycle. prepare registers the RPC
 * servers, serializers and entity classes other activators read by key; start installs remote DAOs
 * for a non-local workspace or batch-submitting Hibernate DAOs for a local one, sets the
 * configuration helper, fires READY and solidifies preferences; stop clears these and destroys all
 * configurations.
 */
package com.fr.config.activator;

import com.fr.config.ConfigContext;
import com.fr.config.ConfigEvent;
import com.fr.config.ConfigSerializer;
import com.fr.config.FinalPreferenceConfig;
import com.fr.config.UniqueKeySerializer;
import com.fr.config.dao.CommitHelper;
import com.fr.config.dao.DaoContext;
import com.fr.config.dao.DataFetcher;
import com.fr.config.dao.impl.BatchSubmitClassHelperDao;
import com.fr.config.dao.impl.BatchSubmitEntityDao;
import com.fr.config.dao.impl.BatchSubmitXmlEntityDao;
import com.fr.config.dao.impl.HibernateClassHelperDao;
import com.fr.config.dao.impl.HibernateEntityDao;
import com.fr.config.dao.impl.HibernateXmlEnityDao;
import com.fr.config.dao.remote.RemoteClassHelperDao;
import com.fr.config.dao.remote.RemoteEntityDao;
import com.fr.config.dao.remote.RemoteXmlEntityDao;
import com.fr.config.entity.ClassHelper;
import com.fr.config.entity.Entity;
import com.fr.config.entity.XmlEntity;
import com.fr.config.server.ServerCommit;
import com.fr.config.server.ServerDataFetcher;
import com.fr.event.EventDispatcher;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.serialization.CommonSerializer;
import com.fr.serialization.CommonSerializerKey;
import com.fr.stable.db.constant.BaseDBConstant;
import com.fr.transaction.Configurations;
import com.fr.transaction.FineConfigurationHelper;
import com.fr.workspace.WorkContext;
import com.fr.workspace.base.WorkspaceKey;
import com.fr.workspace.pool.WorkRPCRegister;

public class ConfigurationActivator extends Activator implements Prepare {
    @Override
    public void start() {
        // A non-local workspace gets the Remote DAOs; a local one wraps each Hibernate DAO in its
        // batch-submit counterpart.
        if (!WorkContext.getCurrent().isLocal()) {
            DaoContext.setXmlEntityDao(new RemoteXmlEntityDao());
            DaoContext.setClassHelperDao(new RemoteClassHelperDao());
            DaoContext.setEntityDao(new RemoteEntityDao());
        } else {
            DaoContext.setClassHelperDao(new BatchSubmitClassHelperDao(new HibernateClassHelperDao()));
            DaoContext.setEntityDao(new BatchSubmitEntityDao(new HibernateEntityDao()));
            DaoContext.setXmlEntityDao(new BatchSubmitXmlEntityDao(new HibernateXmlEnityDao()));
        }
        Configurations.setHelper(new FineConfigurationHelper());
        // READY fires only after the DAOs and helper are in place, so listeners reacting to it
        // find them set.
        EventDispatcher.fire(ConfigEvent.READY);
        FinalPreferenceConfig.solidify();
    }

    @Override
    public void stop() {
        DaoContext.setClassHelperDao(null);
        DaoContext.setEntityDao(null);
        DaoContext.setXmlEntityDao(null);
        Configurations.setHelper(null);
        // DAOs and helper are cleared before every configuration is destroyed.
        ConfigContext.destroyAllConfig();
    }

    @Override
    public void prepare() {
        addMutable(WorkspaceKey.RPC, new WorkRPCRegister[]{WorkRPCRegister.wrap(CommitHelper.class, new ServerCommit()), WorkRPCRegister.wrap(DataFetcher.class, new ServerDataFetcher())});
        // UniqueKeySerializer is offered next to ConfigSerializer; its accept limits it to
        // UniqueKey values.
        addMutable(CommonSerializerKey.KEY, new CommonSerializer[]{new ConfigSerializer(), new UniqueKeySerializer()});
        // These three entity classes go under the key that BaseDBActivator.start reads with
        // findMutable, so they are added to the FineDB context.
        addMutable(BaseDBConstant.BASE_ENTITY_KEY, new Class[]{Entity.class, ClassHelper.class, XmlEntity.class});
    }
}
