/*
 * Reports whether this cluster node's resources agree with the configured calibration node, and
 * raises throttled alerts when they do not. updateConsistenceMsg turns the set of non-local
 * resources into a correct or failed result and logs and alerts on failure. It then records the
 * result under the RESOURCES key of the current node's consistence trait and persists that trait.
 * alertException localizes a message key, logs it and queues it in the message pool, and
 * alertSyncFailed calls it only when the shared token limiter grants a token.
 */
package com.fr.io.base.msg;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.message.ConsistentMessage;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.collections.api.FineTokenLimiter;
import com.fr.collections.standalone.StandaloneTokenLimiter;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.impl.BaseMessagePoolImpl;
import com.fr.stable.StringUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 一致性信息发布工具类
 */
public class FsyncMessagePublisher {

    private static final long INTERVAL = 30000L;
    private static final String OK = "OK";
    /**
     * This limiter is shared by every alertSyncFailed call on the singleton, so a burst of
     * failures yields only as many alerts as the limiter permits.
     */
    private final FineTokenLimiter rateLimiter = new StandaloneTokenLimiter("ConsistenceMessageLimiter");

    public static FsyncMessagePublisher getInstance() {
        return InstanceHolder.instance;
    }

    FsyncMessagePublisher() {
        rateLimiter.setLimiter(1, INTERVAL, TimeUnit.MILLISECONDS);
    }

    public void alertSyncFailed() {
        if (rateLimiter.tryAcquire()) {
            alertException("Fine-Core_Resource_sync_failed", ClusterBridge.getView().getCurrent().getName());
        }
    }

    public void updateConsistenceMsg(Set<String> nonLocalResources) {
        StringBuilder sb = new StringBuilder();
        if (ResourceSyncConfig.getInstance().getCalibrationNode().equals(MachineMarker.currentID())) {
            FineLoggerFactory.getLogger().error("[Resource] Can't be, you must kidding.");
            return;
        }
        // An empty set means correct: for example {} stores the message OK, while any entry stores
        // the localized failure text naming the current node.
        boolean correct = nonLocalResources.isEmpty();
        if (!correct) {
            sb.append(StringUtils.messageFormat(InterProviderFactory.getProvider()
                    .getLocText("Fine-Core_Resource_sync_failed", ClusterBridge.getView().getCurrent().getName())));
            FineLoggerFactory.getLogger().error(sb.toString());
            alertSyncFailed();
        } else {
            sb.append(OK);
        }

        ClusterNode alter = ClusterBridge.getView().getNodeById(ResourceSyncConfig.getInstance().getCalibrationNode());
        NodeTrait trait = ClusterBridge.getView().getCurrent().getTrait(NodeTrait.Type.CONSISTENCE);
        // The trait's map is changed in place and then the whole trait is persisted, so the put
        // below must happen before updateNodeTrait.
        Map<String, ConsistentMessage> consistenceMsgs = (Map<String, ConsistentMessage>) trait.get();
        ConsistentMessage message = consistenceMsgs.get("RESOURCES");
        if (message == null) {
            message = new ConsistentMessage(alter, ClusterBridge.getView().getCurrent(), correct, sb.toString());
        } else {
            // Persistence is skipped only when the stored result was correct and still is. A
            // failure is rewritten on every call so its text stays current, and a recovery flips
            // it back to OK.
            if (message.isCorrect() && correct) {
                return;
            }
            message.setCorrect(correct);
            message.setMessage(sb.toString());
        }
        consistenceMsgs.put("RESOURCES", message);
        ClusterMemberModule.getClusterPersistence().updateNodeTrait(MachineMarker.currentID(), trait);
    }

    public void alertException(String locale, String... param) {
        BaseMessage message = BaseMessage.createBaseMessage(InterProviderFactory.getProvider()
                .getLocText(locale, param), null);
        FineLoggerFactory.getLogger().warn(message.getContent());
        BaseMessagePoolImpl.getInstance().insertMessage(message);
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance lazily without explicit locking.
     */
    private static final class InstanceHolder {
        static final FsyncMessagePublisher instance = new FsyncMessagePublisher();
    }
}
