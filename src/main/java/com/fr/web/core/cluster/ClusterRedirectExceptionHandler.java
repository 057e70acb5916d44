/*
 * Renders the error page shown when a request cannot be forwarded to another cluster node, and
 * keeps a per-node throttle for admin notifications. Three public callbacks (node missing, node
 * blocked, error status) log the case and render the generic node-error text, while the timeout
 * callback renders the timeout text. All four go through one routine that fills a classpath HTML
 * template with localized strings and prints it as the response body. The throttle records each
 * node's last notification time in a state hub service and lets a new message through only after
 * maxSendTimeOut milliseconds.
 */
package com.fr.web.core.cluster;

import com.fr.base.TemplateUtils;
import com.fr.general.IOUtils;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.impl.BaseMessagePoolImpl;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 集群重定向过程中异常处理类
 */
public class ClusterRedirectExceptionHandler {
    /**
     * 消息中节点名称的占位符
     */
    private static final String NODE_MSG = "#nodename#";

    /**
     * 发送的消息号码
     */
    private static final int MSG_ID = 90;

    /**
     * 消息默认跳转的地址
     */
    private static final String JUMP_PATH = "intelligence/cluster";

    /**
     * 上次节点的错误消息通知时间使用key
     */
    private final String NODE_NOTIFY_TIME = "cluster_redirect_exception_handler_node_notify_time";
    /**
     * 向同一台机器发送报警的最小间隔
     * 距上次发送超过这个时间才会再次发送
     */
    private long maxSendTimeOut = 60 * 1000;

    /**
     * Value is in milliseconds and is compared against the time since the node's last recorded
     * notification.
     */
    public void setMaxSendTimeOut(long maxSendTimeOut) {
        this.maxSendTimeOut = maxSendTimeOut;
    }

    public long getMaxSendTimeOut() {
        return maxSendTimeOut;
    }

    /**
     * 节点处于阻塞超时状态
     *
     * @param nodeId
     */
    public void nodeOnBlock(String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FineLoggerFactory.getLogger().error("try redirect node on block node id : {} ", nodeId);
        nodeStatusError(request, response, nodeId);
    }

    /**
     * 重定向的节点不存在
     *
     * @param nodeId
     */
    public void redirectNodeNoExist(String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FineLoggerFactory.getLogger().error("try redirect node no exist node id : {}", nodeId);
        nodeStatusError(request, response, nodeId);
    }

    /**
     * 错误的重定向状态码
     *
     * @param nodeId
     */
    public void errorRedirectStatus(String nodeId, int status, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FineLoggerFactory.getLogger().error("try redirect node return error status, statue {} , node id : {} ", status, nodeId);
        nodeStatusError(request, response, nodeId);
    }

    /**
     * 重定向超时
     *
     * @param nodeId
     */
    public void redirectTimeout(String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FineLoggerFactory.getLogger().error("try redirect node return error status,  node id : {} ", nodeId);
        nodeRedirectTimeout(nodeId, request, response);
    }

    private void nodeRedirectTimeout(String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        htmlError("Fine-Core_Cluster_Redirect_Node_Timeout", nodeId, request, response);
    }

    private void nodeStatusError(HttpServletRequest request, HttpServletResponse response, String nodeId) throws Exception {
        // All three non-timeout callbacks share this text, so the rendered page does not tell a
        // missing node from a blocked or failing one.
        htmlError("Fine-Core_Cluster_Redirect_Node_Error", nodeId, request, response);
    }

    private void htmlError(String failedReason, String nodeId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Texts are localized with the request's locale, so two clients of the same node may get
        // the page in different languages.
        Locale locale = request.getLocale();
        Map<String, Object> params = new HashMap<>();
        params.put("result", InterProviderFactory.getProvider().getLocText(failedReason, locale));
        params.put("reason", InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Redirect_Node_Error_Detail", locale));
        params.put("solution", InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Redirect_Node_Error_Detail", locale));
        // The template is read from the classpath on every call and its placeholders are filled
        // from params. The response status is not changed here, so it stays whatever the response
        // already had.
        String content = IOUtils.readResourceAsString("/com/fr/web/controller/decision/entrance/resources/error.html");
        content = TemplateUtils.renderParameter4Tpl(content, params);
        WebUtils.printAsString(response, content);
    }

    private void messageTip(String nodeId) {
        // When the throttle allows it, a message is built from the localized content text with the
        // template id 90 and the node ID placeholder, put into the message pool, and the send time
        // is then recorded.
        if (shouldNodeNotifyTime(nodeId)) {
            BaseMessage baseMessage = BaseMessage.createBaseMessage(
                    InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Redirect_Node_Error_Content", nodeId), JUMP_PATH);
            JSONObject jo = JSONObject.create();
            jo.put("#template_id#", MSG_ID);
            jo.put(NODE_MSG, nodeId);
            baseMessage.setPhoneJSONObject(jo);
            BaseMessagePoolImpl.getInstance().insertMessage(baseMessage);
            updateNodeNotifyTime(nodeId);
        }
    }

    private void updateNodeNotifyTime(String nodeId) {
        // Times live in a state hub service keyed by NODE_NOTIFY_TIME, with node IDs as entry
        // keys, so the throttle spans whatever that service shares. A failing write is logged and
        // swallowed, which leaves the old time in place and may let a repeat message through.
        StateHubService stateHubService = StateHubManager.applyForService(NODE_NOTIFY_TIME);
        try {
            stateHubService.put(nodeId, System.currentTimeMillis());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private boolean shouldNodeNotifyTime(String nodeId) {
        StateHubService stateHubService = StateHubManager.applyForService(NODE_NOTIFY_TIME);
        try {
            Long lastNotifyTime = (Long) stateHubService.get(nodeId);
            // A node with no recorded time is always notified.
            if (lastNotifyTime == null) {
                return true;
            } else {
                // With the default 60000 ms, a node last notified at time T is skipped at T+60000
                // and notified again from T+60001.
                return System.currentTimeMillis() - lastNotifyTime > maxSendTimeOut;
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Reached only when the lookup throws. The error is logged and the notification is
        // allowed.
        return true;
    }
}
