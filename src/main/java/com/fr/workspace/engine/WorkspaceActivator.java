/*
 * Module entry that wires the workspace engine. prepare registers the built-in RPC services and
 * the InputStream serializer. start feeds each registered RPC entry into FineObjectPool and
 * installs the connector, factory and resource adaptor in WorkContext. The executor removes a
 * service from the pool when its entry ends, and stop clears the pool and the WorkContext
 * settings.
 */
package com.fr.workspace.engine;

import com.fr.base.io.FileAssistUtils;
import com.fr.base.io.FileAssistUtilsOperator;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.module.listener.AbstractStableKeyExecutor;
import com.fr.serialization.CommonSerializer;
import com.fr.serialization.CommonSerializerKey;
import com.fr.workspace.WorkContext;
import com.fr.workspace.base.WorkspaceAPI;
import com.fr.workspace.base.WorkspaceKey;
import com.fr.workspace.engine.base.FineObjectPool;
import com.fr.workspace.engine.client.FineWorkspaceConnector;
import com.fr.workspace.engine.client.heartbeart.FineWorkspaceHeartbeat;
import com.fr.workspace.engine.client.heartbeart.WorkspaceHeartbeat;
import com.fr.workspace.engine.resource.FineWorkResource;
import com.fr.workspace.engine.resource.FineWorkResourceAdaptor;
import com.fr.workspace.pool.WorkRPCRegister;
import com.fr.workspace.pool.WorkRPCType;
import com.fr.workspace.resource.WorkResource;

/**
 * 工作空间的模块入口，一些初始化工作
 */
public class WorkspaceActivator extends Activator implements Prepare {
    /**
     * Prefix of the version string WorkContext holds while the module is started.
     */
    private static final String versionNum = "01";

    @Override
    public void start() {
        executeMutable(WorkspaceKey.RPC, new AbstractStableKeyExecutor<WorkRPCRegister<?>>() {
            @Override
            protected void singleStart(WorkRPCRegister<?> workRPCRegister) {
                // A class lacking @WorkspaceAPI only triggers a warning; registration still
                // proceeds.
                WorkspaceActivator.this.validate(workRPCRegister.getClazz());
                FineObjectPool.getInstance().add(workRPCRegister.getClazz(),
                        workRPCRegister.getType(), workRPCRegister.getObject(), workRPCRegister.getDefaultObject());
            }

            @Override
            protected void singleEnd(WorkRPCRegister<?> workRPCRegister) {
                FineObjectPool.getInstance().remove(workRPCRegister.getClazz());
            }
        });
        WorkContext.setConnector(FineWorkspaceConnector.getInstance());
        WorkContext.setFactory(FineWorkspaceFactory.getInstance());
        WorkContext.setWorkResource(new FineWorkResourceAdaptor());
        // The version is the prefix, '#', and the number of RPC entries; with only the three
        // entries from prepare it is 01#3. WorkspaceChannelFactory compares this string with the
        // version the server reports.
        WorkContext.setVersion(versionNum + "#" + findMutable(WorkspaceKey.RPC).size());
    }

    private void validate(Class<?> clazz) {
        if(clazz == null) {
            // A null class is skipped here; FineObjectPool.add ignores it as well.
            return;
        } else if (clazz.getAnnotation(WorkspaceAPI.class) == null){
            FineLoggerFactory.getLogger().warn("workspace service {} not annotated with @Workspace.", clazz);
        }
    }

    @Override
    public void stop() {
        // reset clears the local and server maps but not the default map.
        FineObjectPool.getInstance().reset();
        WorkContext.setConnector(null);
        WorkContext.setFactory(null);
        WorkContext.setWorkResource(null);
        WorkContext.setVersion("");
    }

    @Override
    public void prepare() {
        // WorkResource is registered explicitly as Local; the other two use the two-argument wrap.
        addMutable(WorkspaceKey.RPC, new WorkRPCRegister[] {
                WorkRPCRegister.wrap(WorkRPCType.Local, WorkResource.class, FineWorkResource.getInstance()),
                WorkRPCRegister.wrap(WorkspaceHeartbeat.class, new FineWorkspaceHeartbeat()),
                WorkRPCRegister.wrap(FileAssistUtilsOperator.class, new FileAssistUtils())
        });
        addMutable(CommonSerializerKey.KEY, new CommonSerializer[] {
                new InputStreamSerializer()
        });
    }
}
