/*
 * Sends remote design requests over a pooled HTTP client: JSON handshake calls go through get, and
 * binary RPC calls go through request, both to paths under host + "/remote/design". The
 * constructor builds one connection pool. Its HTTPS side uses either the default SSL context or a
 * trust store loaded from certPath. Each call builds its request with the processor, runs it
 * through execute, and hands the response back to the processor to parse.
 */
package com.fr.workspace.engine.channel.http;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.org.apache.http.StatusLine;
import com.fr.third.org.apache.http.client.methods.CloseableHttpResponse;
import com.fr.third.org.apache.http.client.methods.HttpRequestBase;
import com.fr.third.org.apache.http.config.Registry;
import com.fr.third.org.apache.http.config.RegistryBuilder;
import com.fr.third.org.apache.http.conn.socket.ConnectionSocketFactory;
import com.fr.third.org.apache.http.conn.socket.PlainConnectionSocketFactory;
import com.fr.third.org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import com.fr.third.org.apache.http.impl.client.CloseableHttpClient;
import com.fr.third.org.apache.http.impl.client.HttpClients;
import com.fr.third.org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import com.fr.third.org.apache.http.ssl.SSLContexts;
import com.fr.workspace.engine.exception.WorkspaceConnectionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class WorkspaceHttpConnector {
    private final static Pattern HTTPS_PATTERN = Pattern.compile("^(?i)https(.*?)");

    private final String host;
    private final String certPath;
    private final String certSecretKey;

    private final PoolingHttpClientConnectionManager pool;
    /**
     * Read once when the connector is built, so a later WorkspaceHttpContext.setProcessor does not
     * change an existing connector.
     */
    private final WorkspaceHttpProcessor processor = WorkspaceHttpContext.getProcessor();

    public WorkspaceHttpConnector(String host, String certPath, String certSecretKey, int maxConnectionTotal) throws Exception {
        this.host = host;
        this.certPath = certPath;
        this.certSecretKey = certSecretKey;
        this.pool = initConnectionPool(maxConnectionTotal);
    }

    /**
     * setMaxTotal caps all connections, while each route may use at most 20, so a total below 20
     * is the tighter limit for a single host.
     */
    private PoolingHttpClientConnectionManager initConnectionPool(int maxConnectionTotal) throws Exception {
        // ssl上下文、连接配置
        SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(getSSLContext());
        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("https", sslSocketFactory)
                .register("http", new PlainConnectionSocketFactory())
                .build();

        // 连接池管理者
        PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);

        // 最大连接数
        poolingHttpClientConnectionManager.setMaxTotal(maxConnectionTotal);
        // 默认最大路由数
        poolingHttpClientConnectionManager.setDefaultMaxPerRoute(20);

        return poolingHttpClientConnectionManager;
    }

    /**
     * certSecretKey is used as the trust store password; any load error is logged and rethrown,
     * which makes the constructor fail.
     */
    private SSLContext getSSLContext() throws Exception{
        if (isDefaultSSL(host, certPath, certSecretKey)) {
            return SSLContexts.createDefault();
        } else {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                try (FileInputStream instream = new FileInputStream(new File(certPath))) {
                    trustStore.load(instream, certSecretKey.toCharArray());
                }
                // 只信任证书库中的证书
                return SSLContexts.custom().loadTrustMaterial(trustStore, null).build();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(),e);
                throw e;
            }
        }
    }

    /**
     * Custom trust is used only for an https host with non-blank path and key; for example, an
     * https host with a blank key still gets the default context.
     */
    private boolean isDefaultSSL(String host, String path, String secretKey) {
        return StringUtils.isBlank(host) || !HTTPS_PATTERN.matcher(host).matches()
                || StringUtils.isBlank(path) || StringUtils.isBlank(secretKey);
    }

    private CloseableHttpClient getClient() {
        return HttpClients.custom().setConnectionManager(pool).build();
    }

    public JSONObject get(String path){
        return get(path, Collections.<String,String>emptyMap());
    }

    public JSONObject get(String path, Map<String, String> params) {
        return compatibleGet(path, params);

    }

    /**
     * Uses the processor's handshakeRequest unless the processor is the default one and the
     * /version probe in supportPost fails; then the default processor's generateHttpGet request is
     * used. With the default processor, each call first sends that probe to the server.
     */
    private JSONObject compatibleGet(String path, Map<String, String> params) {
            JSONObject json = JSONObject.EMPTY;
            CloseableHttpResponse response = null;
            String server = host + "/remote/design" + path;
            String errorMsg = null;
            try {
                HttpRequestBase get;
                if (isDefaultProcessor() && !supportPost()){
                    get = ((FineWorkspaceHttpProcessor)processor).generateHttpGet(server, params);
                }else {
                    get = processor.handshakeRequest(server, params);
                }
                    response = execute(get);
                    json = processor.handshakeResponse(response);
            } catch (RegistEditionException ee){
                throw ee;
            } catch (Throwable e) {
                errorMsg = e.getMessage();
                FineLoggerFactory.getLogger().error(errorMsg, e);
            } finally {
                ResourceIOUtils.close(response);
            }
            // An empty parsed body also counts as failure, so callers never receive an empty
            // object.
            if (json.isEmpty()){
                throw new WorkspaceConnectionException("remote design connect failure");
            }
            return json;
    }

    /**
     * POST counts as supported unless the /version call throws or returns an empty object or one
     * with an "errorCode" key.
     */
    private boolean supportPost() {
        // 通过/version握手判断服务端是否支持post
        boolean isPost = true;
        JSONObject json = JSONObject.EMPTY;
        CloseableHttpResponse response = null;
        try {
            String server = host + "/remote/design" + "/version";
            response = execute(processor.handshakeRequest(server, Collections.<String, String>emptyMap()));
            json = processor.handshakeResponse(response);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            isPost = false;
        } finally {
            ResourceIOUtils.close(response);
        }
        if (json.isEmpty() || json.containsKey("errorCode")){
            isPost = false;
        }
        return isPost;
    }

    private boolean isDefaultProcessor() {
        return processor instanceof FineWorkspaceHttpProcessor;
    }

    public byte[] request(byte[] param) {
        CloseableHttpResponse response = null;
        try {
            String channel = host + "/remote/design" + "/channel";
            // Connection exceptions are rethrown, and any other error is logged and yields an
            // empty array. The response is closed in finally, so rpcResponse must read the body
            // before it returns.
            response = execute(processor.rpcRequest(channel, param));
            return processor.rpcResponse(response);
        }catch (WorkspaceConnectionException e){
            throw e;
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            ResourceIOUtils.close(response);
        }
        return new byte[0];
    }

    /**
     * Any status other than 200 closes that response and throws.
     */
    private CloseableHttpResponse execute(HttpRequestBase request) throws IOException {
        String uri = request.getURI().getAuthority();
        CloseableHttpClient client = getClient();
        try {
            CloseableHttpResponse response = client.execute(request);
            StatusLine statusLine = response.getStatusLine();
            int code = statusLine.getStatusCode();
            if (code != 200) {
                ResourceIOUtils.close(response);
                throw new WorkspaceConnectionException("Response " + statusLine.toString() + " by " + uri);
            }
            return response;
        } catch (UnknownHostException e) {
            throw new WorkspaceConnectionException("UnknownHost " + uri, e);
        }
    }

    public void close() {
        pool.close();
    }
}
