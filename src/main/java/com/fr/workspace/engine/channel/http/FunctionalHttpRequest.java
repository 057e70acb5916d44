/*
 * Short-lived helper for the handshake endpoints of a remote server, wrapping a
 * WorkspaceHttpConnector built from the connection info. Each method calls one path and reads its
 * data field; callers such as WorkspaceChannelFactory call release once they are done.
 */
package com.fr.workspace.engine.channel.http;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.workspace.connect.WorkspaceConnectionInfo;
import com.fr.workspace.engine.exception.WorkspaceAuthException;

import java.util.HashMap;
import java.util.Map;

/**
 * 远程设计辅助传输类
 */
public class FunctionalHttpRequest {

    private WorkspaceHttpConnector connector;

    public FunctionalHttpRequest(WorkspaceConnectionInfo info) throws Exception {
        // The last argument is 6 here, whereas the channel connector built in
        // WorkspaceChannelFactory uses 50.
        this.connector = new WorkspaceHttpConnector(
                info.getUrl(), info.getCertPath(), info.getCertSecretKey(), 6);
    }

    /**
     * 获取token
     *
     * @param info 请求信息
     * @return
     * @throws WorkspaceAuthException
     */
    public String getToken(WorkspaceConnectionInfo info) throws WorkspaceAuthException {
        Map<String, String> params = new HashMap<String, String>();

        String userName = info.getUserName();
        String password = info.getPassword();

        params.put("username", userName);
        params.put("password", password);
        // The designer's build number is sent along with the credentials.
        params.put("designerJarVersion", GeneralUtils.readBuildNO());
        String token = connector.get("/token", params).getString("data");
        if (StringUtils.isEmpty(token)) {
            // A missing or empty data field is reported as WorkspaceAuthException.
            throw new WorkspaceAuthException();
        }
        return token;
    }

    /**
     * 获取远程服务器版本号
     *
     * @return
     */
    public String getServerVersion() {
        // WorkspaceChannelFactory.create compares this result with WorkContext's version string.
        return connector.get("/version").getString("data");
    }

    /**
     * 获取远程服务器分支号
     *
     * @return
     */
    public String getServerBranch() {
        return connector.get("/branch").getString("data");
    }

    /**
     * 获取服务列表
     *
     * @return
     */
    public JSONArray getServiceList() {
        // Reads data as an array, unlike the other getters, which read a string.
        return connector.get("/service").getJSONArray("data");
    }

    /**
     * 验证vt是否开启过远程设计
     */
    public void validateVT() {
        // 远程设计没有vt
        if (ComparatorUtils.equals("11100016", connector.get("/vt").opt("errorCode"))) {
            // Any other reply, including one without an errorCode, passes silently.
            throw new RegistEditionException(VT4FR.RemoteDesign);
        }
    }

    /**
     * 远程设计记录
     *
     * @param info
     */
    public void record(WorkspaceConnectionInfo info) {
        // Unlike getToken, the record call sends no password.
        Map<String, String> param = new HashMap<>();
        param.put("username", info.getUserName());
        param.put("designerJarVersion", GeneralUtils.readBuildNO());
        try {
            // Any failure is only logged, so a record problem never aborts the caller.
            connector.get("/record", param);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn("remote design record failure");
        }
    }

    public void release() {
        if (connector != null) {
            connector.close();
        }
    }
}
