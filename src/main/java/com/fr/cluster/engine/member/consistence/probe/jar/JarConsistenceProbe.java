/*
 * Compares the jar trait of two cluster nodes and turns the differences into a result for the
 * detector. On a mismatch it records the node pair in the shared JarDiffInfo, posts an immediate
 * notice to the message pool and starts a single-thread scheduler that repeats the notice through
 * JarCrashMessageScheduleJob. When the node last found mismatching later compares equal, that
 * scheduler is shut down. The scheduler field therefore holds at most one active reminder per
 * probe instance.
 */
package com.fr.cluster.engine.member.consistence.probe.jar;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.message.ConsistentMessage;
import com.fr.cluster.engine.assist.monitor.config.JarConsistenceConfig;
import com.fr.cluster.engine.member.consistence.probe.TraitConsistenceProbe;
import com.fr.cluster.engine.member.consistence.probe.jar.assist.JarDiffInfo;
import com.fr.cluster.engine.member.consistence.schedule.JarCrashMessageScheduleJob;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.MessageJumpType;
import com.fr.message.impl.BaseMessagePoolImpl;
import com.fr.module.ModuleContext;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * jar包一致性检测器
 */
public class JarConsistenceProbe implements TraitConsistenceProbe {

    /**
     * Placeholder keys of the notice's JSON parameters; JarCrashMessageScheduleJob uses the same
     * keys, so immediate and repeated notices share one shape.
     */
    private static final String REF_NODE = "#node1name#";

    private static final String COMPARE_NODE = "#nodename#";

    private static final String TEMPLATE_ID_KEY = "#template_id#";

    /**
     * Keys of the map returned with a mismatch: the reference node's name and the multi-line
     * difference text.
     */
    private static final String REFERENCE_NODE= "referenceNode";

    private static final String DIFFERENCE_DETAILS = "differenceDetails";

    private static final int TEMPLATE_ID = 89;

    private static final int INITIAL_CAPACITY = 2;

    private static final String OK = "OK";

    private static final String JUMP_PATH = "intelligence/cluster";

    private static final String JAR_CONSISTENCE_JOB_THREAD_NAME = "JarConsistenceJob";

    private static final String NEW_JAR_CONSISTENCE_JOB_THREAD_NAME = "NewJarConsistenceJob";

    /**
     * Null while no reminder runs; set in buildMessage and reset to null after shutdown in
     * analyze.
     */
    private ScheduledExecutorService scheduler;

    @Override
    public NodeTrait.Type interestType() {
        return NodeTrait.Type.JAR;
    }

    @Override
    public ConsistentMessage analyze(ClusterNode refNode, ClusterNode compareNode) {
        // The reference trait's compareTo is expected to return jar entries grouped by exception
        // type; the result is cast without a check.
        Map<JarExceptionType, List<String>> jarExceptionTypeMessage = (Map<JarExceptionType, List<String>>) refNode.getTrait(NodeTrait.Type.JAR).compareTo(compareNode.getTrait(NodeTrait.Type.JAR));
        if (!checkJarDiffInfo(jarExceptionTypeMessage)) {
            JarDiffInfo.getInstance().setRefNode(refNode.getName());
            JarDiffInfo.getInstance().setMatterNode(compareNode.getName());
            return new ConsistentMessage(refNode, compareNode, false, buildMessage(refNode, compareNode, jarExceptionTypeMessage));
        }
        // The repeating notice is about the latest mismatching node only, so it stops once that
        // node is found consistent.
        if (scheduler != null && compareNode.getName().equals(JarDiffInfo.getInstance().getMatterNode())) {
            scheduler.shutdown();
            scheduler = null;
        }
        return new ConsistentMessage(refNode, compareNode, true, OK);
    }

    private Map<String, String> buildMessage(ClusterNode refNode, ClusterNode compareNode, Map<JarExceptionType, List<String>> jarExceptionTypeMessage) {
        FineLoggerFactory.getLogger().warn("[Cluster] New cluster node's jar doesn't consist with first cluster node's jar.");
        // The notice is posted right away; the scheduled job only repeats it later.
        BaseMessage baseMessage = buildBaseMessage(refNode, compareNode);
        BaseMessagePoolImpl.getInstance().insertMessage(baseMessage);
        // A new mismatch while a reminder is active replaces that reminder, so only one repeating
        // job runs, and it reports whatever pair JarDiffInfo holds when it fires.
        if (scheduler == null) {
            scheduler = ModuleContext.getExecutor().newSingleThreadScheduledExecutor(new NamedThreadFactory(JAR_CONSISTENCE_JOB_THREAD_NAME));
        } else if (!scheduler.isShutdown()) {
            scheduler.shutdown();
            scheduler = ModuleContext.getExecutor().newSingleThreadScheduledExecutor(new NamedThreadFactory(NEW_JAR_CONSISTENCE_JOB_THREAD_NAME));
        }
        // The configured interval is both the initial delay and the period in hours, e.g. 2 gives
        // repeats at 2h, 4h, 6h after the mismatch.
        scheduler.scheduleAtFixedRate(new JarCrashMessageScheduleJob(), JarConsistenceConfig.getInstance().getMessageInterval(),
                JarConsistenceConfig.getInstance().getMessageInterval(), TimeUnit.HOURS);
        return buildExceptionMessage(refNode.getName(), jarExceptionTypeMessage);
    }

    /**
     * True means consistent: every list is empty, which also holds when the map has no keys.
     */
    private boolean checkJarDiffInfo(Map<JarExceptionType, List<String>> jarExceptionTypeMessage) {
        List<String> jarInfoList = new ArrayList<>();
        for (JarExceptionType type : jarExceptionTypeMessage.keySet()) {
            jarInfoList.addAll(jarExceptionTypeMessage.get(type));
        }
        return jarInfoList.isEmpty();
    }

    /**
     * Each type with at least one entry becomes one line: its localized description, then the jar
     * names joined with ", ", then a newline; e.g. LACK with a.jar and b.jar gives the LACK text
     * followed by "a.jar, b.jar". Types with empty lists add nothing.
     */
    private Map<String, String> buildExceptionMessage(String referenceNode, Map<JarExceptionType, List<String>> jarExceptionTypeMessage) {
        Map<String, String> jarExceptionMessage = new HashMap<>(INITIAL_CAPACITY);
        StringBuilder builder = new StringBuilder();
        for (JarExceptionType type : jarExceptionTypeMessage.keySet()) {
            String jarInfoListMessage = StableUtils.join(jarExceptionTypeMessage.get(type), ", ");
            if (StringUtils.isNotEmpty(jarInfoListMessage)) {
                builder.append(type.getDescription()).append(jarInfoListMessage).append("\n");
            }
        }
        jarExceptionMessage.put(REFERENCE_NODE, referenceNode);
        jarExceptionMessage.put(DIFFERENCE_DETAILS, builder.toString());
        return jarExceptionMessage;
    }

    /**
     * Builds the localized notice naming the mismatching node first and the reference node second,
     * with a module jump to the cluster page path.
     */
    private BaseMessage buildBaseMessage(final ClusterNode refNode, final ClusterNode compareNode) {
        JSONObject jo = JSONObject.create();

        jo.put(COMPARE_NODE, compareNode.getName());
        jo.put(REF_NODE, refNode.getName());
        jo.put(TEMPLATE_ID_KEY, TEMPLATE_ID);

        //服务器启动后新的集群节点加入且jar包不一致
        final String content = InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Not_Consistence", compareNode.getName(), refNode.getName());

        BaseMessage bm = BaseMessage.createBaseMessage(jo, content, "");
        bm.setJumpPath(JUMP_PATH);
        bm.setJumpType(MessageJumpType.MODULE);

        return bm;
    }
}
