/*
 * Repeats the jar mismatch notice on each scheduled run by reading the node names currently stored
 * in JarDiffInfo and inserting a freshly built message into the message pool. Because the names
 * are read when the job runs, not when it is scheduled, a later mismatch that overwrites
 * JarDiffInfo changes what this job reports.
 */
package com.fr.cluster.engine.member.consistence.schedule;

import com.fr.cluster.engine.member.consistence.probe.jar.assist.JarDiffInfo;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.message.BaseMessage;
import com.fr.message.MessageJumpType;
import com.fr.message.impl.BaseMessagePoolImpl;

/**
 * 针对服务器启动后加入的新节点jar包查询
 */
public class JarCrashMessageScheduleJob implements Runnable {

    private static final String REF_NODE = "#node1name#";

    private static final String COMPARE_NODE = "#nodename#";

    private static final String TEMPLATE_ID_KEY = "#template_id#";

    private static final int TEMPLATE_ID = 89;

    private static final String JUMP_PATH = "intelligence/cluster";

    @Override
    public void run() {
        trySendMessage();
    }

    private void trySendMessage() {
        inform();
    }

    private void inform() {
        // Each run builds a new message object rather than reusing one.
        BaseMessage baseMessage = buildBaseMessage(JarDiffInfo.getInstance().getRefNode(), JarDiffInfo.getInstance().getMatterNode());
        BaseMessagePoolImpl.getInstance().insertMessage(baseMessage);
    }

    /**
     * Mirrors the probe's notice: same placeholder keys, template id, localized text and jump
     * target, with the mismatching node listed first.
     */
    private BaseMessage buildBaseMessage(final String refNode, final String matterNode) {
        JSONObject jo = JSONObject.create();

        jo.put(COMPARE_NODE, matterNode);
        jo.put(REF_NODE, refNode);
        jo.put(TEMPLATE_ID_KEY, TEMPLATE_ID);

        //服务器启动后新的集群节点加入且jar包不一致
        final String content = InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Not_Consistence", matterNode, refNode);

        BaseMessage bm = BaseMessage.createBaseMessage(jo, content, "");
        bm.setJumpPath(JUMP_PATH);
        bm.setJumpType(MessageJumpType.MODULE);

        return bm;
    }
}
