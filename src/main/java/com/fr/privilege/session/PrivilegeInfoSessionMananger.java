/*
 * Tracks logged-in HTTP sessions in a static map keyed by session id, and stores each session's
 * PrivilegeLoader as a session attribute under FR_CURRENT_PRIVILEGE_LOADER. login and logout
 * change both places together, and every method that touches the map holds the class lock. A
 * servlet-stop listener, registered once when the class is first loaded, empties the map so
 * sessions of a stopped context are not kept.
 */
package com.fr.privilege.session;

import com.fr.general.FArray;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PrivilegeInfoSessionMananger {
    public static final String FR_CURRENT_PRIVILEGE_LOADER = "fr_current_privilege_loader";

    /**
     * Shared by all callers and a plain HashMap, so every access must stay inside a static
     * synchronized method.
     */
    private static Map<String, HttpSession> sessionMap = new HashMap<String, HttpSession>();

    static {
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStop() {
                clearSessionMap();
            }
        });
    }

    private static synchronized void clearSessionMap() {
        sessionMap.clear();
    }

    public static synchronized void login(PrivilegeLoader privilegeLoader, HttpSession session, HttpServletResponse response) {
        if (privilegeLoader == null || session == null) {
            return;
        }
        // A second login on the same session replaces both the attribute and the map entry,
        // because the id key is the same.
        session.setAttribute(FR_CURRENT_PRIVILEGE_LOADER, privilegeLoader);
        sessionMap.put(session.getId(), session);
    }

    public static String getCurrentUserName(HttpSession session) {
        if (session == null) {
            return null;
        }
        return null;
    }

    /**
     * Read-only copy taken under the class lock, so later logins and logouts do not show through it
     * and iterating it never touches the live map.
     */
    public static synchronized Map<String, HttpSession> getSessionMap() {
        return Collections.unmodifiableMap(new HashMap<String, HttpSession>(sessionMap));
    }

    public static FArray getCurrentDepartmentAndPost(HttpSession session) {
        if (session == null) {
            return null;
        }
        return null;
    }

    public static synchronized void logout(HttpSession session) {
        if (session == null) {
            return;
        }
        session.removeAttribute(FR_CURRENT_PRIVILEGE_LOADER);
        sessionMap.remove(session.getId());
    }

}
