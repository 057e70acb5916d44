/*
 * Adds cluster file synchronisation on top of ArchLayer. construct must run before activate,
 * because activate uses the sync repo name and SyncContext that construct sets. construct installs
 * a "SYNC_" repository over the current repository's work root, opens a JGroups channel for file
 * sync, and hands a new SyncContext to ResourceSyncHelper. activate starts listening, then either
 * becomes or asks the calibration node, and finally drops this node's stale "RESOURCES"
 * consistence entry. passive and destruct undo this.
 */
package com.fr.io.sync;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.io.arch.ArchLayer;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.layer.RelyComponentLayer;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.context.info.RepositoryProfile;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.sync.cluster.ResourceSyncHelper;
import com.fr.io.sync.cluster.ResourceSyncManager;
import com.fr.io.sync.repository.SyncRepositoryFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.JChannel;

import java.util.Map;

/**
 * 仓库架构的同步框架
 * reloadLayer -> syncLayer -> archLayer -> ConcreteLayer
 */
public class SyncLayer extends RelyComponentLayer<ArchLayer, SyncContext> {
    
    //此处让SyncLayer的工厂随之静态加载
    static {
        // Registered when the class loads, so the "SYNC" factory is available before construct
        // installs a "SYNC" profile.
        ResourceModuleContext.getFactoryLoader().add(SyncRepositoryFactory.getInstance());
    }
    
    /**
     * For example, a current repository named "X" gets a sync repository named "SYNC_X".
     */
    private static final String SYNC_PREFIX = "SYNC_";
    
    private SyncContext syncContext;
    private String syncRepoName;

    public SyncLayer(ArchLayer relyLayer) {
        super(relyLayer);
    }

    @Override
    public SyncContext entrance() {
        return syncContext;
    }

    @Override
    public void activate() {
        try {
            ResourceModuleContext.getManager().mask(syncRepoName);
            //仓库配置安装之后，开始监听消息
            ResourceSyncHelper.startListen();
            //先校验是否设置了校准结点
            if (checkCalibrationNode()) {
                FineLoggerFactory.getLogger().info("[Resource] Current node is Calibration Node");
                getRelyLayer().entrance().startMonitor();
            } else {
                //让校准结点发送消息过来
                ResourceSyncHelper.reqBootstrapSync();
            }
            //清除下线结点遗留的文件不一致消息
            clearConsistenceMsg();
        } catch (RepositoryException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 当SyncRepository不再使用时，将其销毁
     */
    @Override
    public void passive() {
        try {
            passive(syncRepoName);
            // The name is cleared only when passive(syncRepoName) succeeds; after a
            // RepositoryException it is kept.
            syncRepoName = null;
        } catch (RepositoryException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void construct() throws Exception {
        ResourceRepository current = ResourceModuleContext.getCurrentRepo();
        syncRepoName = SYNC_PREFIX + current.getRepoName();
        // The sync repository shares the current repository's work root and differs only by name
        // and type.
        RepositoryProfile profile = ProfileFactory.create("SYNC", syncRepoName, current.getWorkRoot());
        ResourceModuleContext.getInstaller().install(profile);
        // If the channel fails to connect, construct aborts with an IllegalStateException before
        // any SyncContext or helper state is set.
        JChannel jChannel = initChannel();
        ResourceSyncManager manager = new ResourceSyncManager(jChannel);
        syncContext = new SyncContext(getRelyLayer().entrance().getArchitecture(), current, manager);
        //将仓库相关信息交给助手类
        ResourceSyncHelper.setSyncContext(syncContext);
    }

    @Override
    public void destruct() throws Exception {
        destroySyncHelper();
        syncContext = null;
    }

    private void destroySyncHelper() {
        ResourceSyncHelper.destroy();
    }

    private JChannel initChannel() {
        JChannel jChannel = JChannelFactory.build(ProtocolStackType.FILE_SYNC);
        try {
            jChannel.connect(ProtocolStackType.FILE_SYNC.getName());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // Closes the half-built channel before rethrowing, so a failed connect leaves no
            // channel open.
            jChannel.close();
            throw new IllegalStateException(e.getMessage(), e);
        }
        return jChannel;
    }

    /**
     * 检测当前节点是否被设为了校准节点，未设置校准节点时将当前节点设为校准节点
     * @return 当前节点是否为校准节点
     */
    public boolean checkCalibrationNode() {
        // With no calibration node configured, the current node claims the role through
        // updateCalibrationNode, which starts the monitor and stores its id, and true is returned
        // at once.
        if (StringUtils.isEmpty(syncContext.getCalibrationNode())) {
            syncContext.updateCalibrationNode(MachineMarker.currentID());
            return true;
        }
        return syncContext.isCurrentCalibrationNode();
    }

    private void clearConsistenceMsg() {
        NodeTrait trait = ClusterBridge.getView().getCurrent().getTrait(NodeTrait.Type.CONSISTENCE);
        // The trait value is treated as a String map. The node's trait is persisted again only
        // when a "RESOURCES" entry was actually removed.
        if (trait != null && trait.get() != null && ((Map<String, String>)trait.get()).remove("RESOURCES") != null) {
            ClusterMemberModule.getClusterPersistence().updateNodeTrait(MachineMarker.currentID(), trait);
        }
    }
}
