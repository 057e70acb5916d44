/*
 * Holds one process-wide restart flag plus a title and message, and writes the title and message
 * into an HTML template on a servlet response. The only instance is created eagerly. Callers set
 * the title and message, call setNeedRestart, then ask isIntercept for each op before calling
 * showRestartMessageOnBrowser. Nothing here clears the flag once it is set.
 */
package com.fr.web;

import com.fr.log.FineLoggerFactory;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

public class RestartReminder {

    /**
     * Ops that are never intercepted, even after the flag is set. The constructor fills this set.
     */
    private static final Set<String> NOT_INTERCEPT_OPS = new HashSet<>();

    private static final RestartReminder INSTANCE = new RestartReminder();

    private boolean needRestart = false;
    private String title = "";
    private String message = "";

    /**
     * Runs once, from the static INSTANCE initializer, so the static set is filled before
     * getInstance can return.
     */
    private RestartReminder() {
        NOT_INTERCEPT_OPS.add("resource");
        NOT_INTERCEPT_OPS.add("emb");
    }

    public static RestartReminder getInstance() {
        return INSTANCE;
    }

    public void showRestartMessageOnBrowser(HttpServletResponse resp) {
        Map<String, String> params = new HashMap<>();
        // A null message from setMessage becomes an empty string so the template gets a value.
        if (message == null) {
            message = "";
        }
        params.put("message", message);
        params.put("title", title);
        try {
            // 写在浏览器
            WebUtils.writeOutTemplate("/com/fr/web/html/restart/server_need_restart.html", resp, params);
        } catch (IOException e) {
            // A write failure is only logged, so the caller gets no error.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public boolean isIntercept(String op) {
        // With the flag set, "emb" gives false and "report" gives true. A null op also gives true.
        // With the flag unset, every op gives false.
        return needRestart && !NOT_INTERCEPT_OPS.contains(op);
    }

    public void setNeedRestart() {
        this.needRestart = true;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRestart() {
        return needRestart;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
