package com.fr.workspace.engine.channel.http;

import com.fr.json.JSONObject;
import com.fr.third.org.apache.http.client.methods.CloseableHttpResponse;
import com.fr.third.org.apache.http.client.methods.HttpRequestBase;

import java.util.Map;

/**
 * 远程设计的http握手与rpc请求/响应规则.
 * 实现类由WorkspaceHttpContext给出.
 */
public interface WorkspaceHttpProcessor {
    /**
     * Processor format version; the interface gives no rule that checks it.
     */
    String XML_TAG = "WorkspaceHttpProcessor";
    /**
     * 当前processor的level.
     */
    int CURRENT_LEVEL = 1;

    /**
     * 设计器发送握手请求遵循的协议.
     * Design client handshake with the request according to protocol.
     *
     * @param host   request address.
     * @param params request parameters.
     * @return HttpRequest
     */
    HttpRequestBase handshakeRequest(String host, Map<String, String> params);

    /**
     * 握手响应遵循的协议.
     * Server handshake with the response according to protocol.
     *
     * @param response executed response.
     * @return json[info]
     */
    JSONObject handshakeResponse(CloseableHttpResponse response);

    // ============== rpc请求/响应 ==============
    // server地址: /remote/design/channel

    /**
     * 设计器做rpc请求需要的规则.
     * Modify rpc request param, can add some unique identity.
     *
     * @param host target
     * @param data origin request byte[]
     * @return HttpRequest
     */
    HttpRequestBase rpcRequest(String host, byte[] data);

    /**
     * 设计器收到rpc响应需要的规则.
     *
     * @param response executed response.
     * @return byte[]
     */
    byte[] rpcResponse(CloseableHttpResponse response);
}
