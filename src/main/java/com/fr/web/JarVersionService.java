/*
 * Handles the "jarversion" operation without a session id. It writes the build number as plain
 * text in the server's configured charset. If the build number equals the localized text for "no
 * build", the response says "Test Version" instead.
 */
package com.fr.web;

import com.fr.base.ServerConfig;
import com.fr.general.GeneralUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.fun.impl.NoSessionIDOPService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JarVersionService extends NoSessionIDOPService {
    private static final String JAR_VERSION = "jarversion";
    public static final String TEST_VERSION = "Test Version";

    private static JarVersionService jarVersionService = null;

    /**
     * Creates the instance lazily on the first call. Later calls return the same object.
     */
    public static JarVersionService getInstance() {
        if (jarVersionService == null) {
            jarVersionService = new JarVersionService();
        }

        return jarVersionService;
    }

    @Override
    public String actionOP() {
        return JAR_VERSION;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String buildNO = GeneralUtils.readBuildNO();
        if (InterProviderFactory.getProvider().getLocText("Fine-Core_Basic_About_No_Build").equals(buildNO)) {
            buildNO = TEST_VERSION;
        }
        String charset = ServerConfig.getInstance().getServerCharset();
        // The build string is encoded in the server charset and decoded with the platform default
        // charset. The result is then encoded again with the server charset when written.
        String res2C = new String(buildNO.getBytes(charset));
        res.setContentType("text/plain;charset=" + charset);

        // The content type and the body bytes use the same charset, so the client decodes the text
        // as it was written.
        res.getOutputStream().write(res2C.getBytes(charset));
    }
}
