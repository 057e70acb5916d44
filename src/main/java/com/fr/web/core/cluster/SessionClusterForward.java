/*
 * Decides whether a request takes part in session-based cluster forwarding and maps a session id
 * to the node that holds the session. accept passes when the request carries a sessionID parameter
 * or matches a path registered through registerPath. getTargetNodeID looks the id up in the
 * cluster session pool, then in the timeout-session record, and returns the stored node id. The
 * single instance keeps its registrations in a concurrent map, so registering and matching can run
 * at the same time.
 */
package com.fr.web.core.cluster;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractClusterForwardProvider;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.SessionShareInfo;
import com.fr.web.session.TimeoutSessionRecorder;
import com.fr.web.utils.WebUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 该类用作带SessionId转发配置匹配，暂时只用于报表的转发
 * 路径配置参见{@link SessionClusterForward#registerPath}
 */
public class SessionClusterForward extends AbstractClusterForwardProvider {

    /**
     * Maps a path prefix to the parameter names that must open the query string; an empty array
     * means the prefix alone is enough.
     */
    private final Map<String, String[]> sessionCreatePaths = new ConcurrentHashMap<String, String[]>();
    
    private static final SessionClusterForward INSTANCE = new SessionClusterForward();

    private SessionClusterForward() {
    }

    public static SessionClusterForward getInstance() {
        return INSTANCE;
    }

    @Override
    public String getTargetNodeID(String sessionID) {
        return getSessionShareInfo(sessionID);
    }
    
    /**
     * @param request request
     * @return boolean值，拿来能否做转发验证
     */
    @Override
    public boolean accept(HttpServletRequest request) {
        return getKey(request) != null || needCreate(request);
    }
    
    /**
     * 判断是否通过{@link SessionClusterForward#sessionCreatePaths}路径配置
     * @param request request
     * @return boolean 
     */
    private boolean needCreate(@NotNull HttpServletRequest request) {
        // Example: with "/view/report" registered for {"op"}, path "/view/report/x" and query
        // "op=1&a=2" match, while query "a=2&op=1" does not, because only the start of the query
        // is checked.
        String requestUrl = request.getPathInfo();
        String queryString = request.getQueryString();
        
        if (StringUtils.isBlank(requestUrl)) {
            return false;
        }

        // Map order is unspecified, but this does not change the result, since the first matching
        // entry returns true.
        for (Map.Entry<String, String[]> entry : sessionCreatePaths.entrySet()) {
            if (!requestUrl.startsWith(entry.getKey())) {
                continue;
            }
            // 没有对应的参数列表，直接配置就算匹配到了
            if (ArrayUtils.isEmpty(entry.getValue())) {
                return true;
            }
            
            // 有参数列表，无论如何都需要再看一下参数列表是否能对应起来
            if (StringUtils.isBlank(queryString)) {
                continue;
            }

            // 参数列表拿出来匹配
            for (String parameter : entry.getValue()) {
                if (queryString.startsWith(parameter.concat("="))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getKey(HttpServletRequest request) {
        return WebUtils.getHTTPRequestParameter(request, "sessionID");
    }
    
    /**
     * 注册转发配置路径方法
     * @param path /decision/view/report
     * @param requestParameters 请求参数列表用作筛选 多个以逗号隔开
     */
    public void registerPath(@NotNull String path, @Nullable String... requestParameters) {
        // A null varargs array is stored as empty, so the path matches on its own; registering the
        // same path again replaces its parameter list.
        if (requestParameters == null) {
            requestParameters = ArrayUtils.EMPTY_STRING_ARRAY;
        }
        sessionCreatePaths.put(path, requestParameters);
    }

    @Nullable
    private String getSessionShareInfo(@NotNull String sessionID) {
        SessionShareInfo sessionShareInfo = null;
        try {
            // 基于session判断转发的逻辑去获取sessionShare信息
            sessionShareInfo = (SessionShareInfo) SessionPoolManager.getClusterService().get(sessionID);
            if (sessionShareInfo == null) {
                sessionShareInfo = (SessionShareInfo) TimeoutSessionRecorder.getClusterTimeoutSessionService().get(sessionID);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info(e.getMessage());
        }

        if (sessionShareInfo == null) {
            return null;
        }

        return sessionShareInfo.getClusterNodeId();
    }
}
