/*
 * Represents the workspace of a running server. build works out the workspace directory from the
 * ServletContext, asks the WorkContext factory for a workspace at that path, and wraps it. The
 * path and war-deploy flag are held here, while the description, cluster flag, connection and
 * typed lookups are forwarded to the wrapped workspace. The wrapper always reports itself as local
 * and root, and its equality and hash code depend only on the path.
 */
package com.fr.startup.web;

import com.fr.log.FineLoggerFactory;
import com.fr.rpc.ExceptionHandler;
import com.fr.stable.AssistUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.connect.WorkspaceConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;

/**
 * 服务器上的工作空间
 */
public class ServerWorkspace implements Workspace {

    /**
     * Name of the resource whose first line gives the root directory for a war deployment.
     */
    private static final String WAR_PATH_XML = "warpath.xml";

    private final Workspace local;

    private final String path;

    private final boolean warDeploy;


    public static ServerWorkspace build(ServletContext servletContext) {
        boolean warDeploy = false;
        // An empty WEB-INF path is taken as a war deployment, and the directory is then placed
        // under the product's env home instead.
        String path = WebUtils.getWebINFPath(servletContext);
        if (StringUtils.isEmpty(path)) {
            warDeploy = true;
            String rootDir = "webroot";
            BufferedReader br = null;
            try{
                InputStream is = servletContext.getResourceAsStream(StableUtils.pathJoin("/", "WEB-INF", "resources", WAR_PATH_XML));
                if(is != null) {
                    InputStreamReader isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    // Only the first line is read. Without the resource the directory name stays
                    // webroot, giving env home joined with webroot.
                    rootDir = br.readLine();
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            }

            path = StableUtils.pathJoin(ProductConstants.getEnvHome(), rootDir);
        }
        Workspace local = WorkContext.getFactory().build(path);
        return new ServerWorkspace(local, path, warDeploy);
    }

    /**
     * Private, so instances come only from build.
     */
    private ServerWorkspace(Workspace local, String path, boolean warDeploy) {
        this.local = local;
        this.path = path;
        this.warDeploy = warDeploy;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getDescription() {
        return local.getDescription();
    }

    @Override
    public boolean isWarDeploy() {
        return warDeploy;
    }

    @Override
    public boolean isLocal() {
        return true;
    }


    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public boolean isCluster() {
        return local.isCluster();
    }

    @Override
    public WorkspaceConnection getConnection() {
        return local.getConnection();
    }

    @Override
    public <T> T get(Class<T> type) {
        return local.get(type);
    }

    @Override
    public <T> T get(Class<T> type, ExceptionHandler handler) {
        // The handler is ignored, and the lookup is the same as get(type).
        return get(type);
    }

    /**
     * 什么都也不做
     */
    @Override
    public void close() {
        // 什么也不用做
    }

    @Override
    public int hashCode() {
        // Hashes the path only, matching equals, so two instances with the same path are equal and
        // hash alike.
        return path.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ServerWorkspace && AssistUtils.equals(((ServerWorkspace) other).path, path);
    }
}
