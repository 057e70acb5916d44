/*
 * Keeps one SessionExecutionStatus per session id so that reported cell counts are summed per
 * session. collectMessage finds the session id saved in the calculator's namespace, getCellCount
 * reads the total back, and remove discards a session's entry.
 */
package com.fr.web.core;

import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionHelper {

    private static Map<String, SessionExecutionStatus> sessionHelper = new ConcurrentHashMap<>(500);

    public static void collectMessage(int cells) {
        NameSpace nameSpace = Calculator.getSavedSessionNameSpace();
        if (nameSpace != null) {
            String sessionId = (String)nameSpace.getVariable(SessionInfo.SESSIONID, null);
            // Without a session id in the namespace, the count is dropped.
            if (sessionId == null) {
                return;
            }
            SessionExecutionStatus status = sessionHelper.get(sessionId);
            // Re-checking under the class lock makes concurrent first reports for one session
            // share a single status, so no count is lost to a replaced object.
            if (status == null) {
                synchronized(SessionHelper.class) {
                    status = sessionHelper.get(sessionId);
                    if (status == null) {
                        status = new SessionExecutionStatus();
                        sessionHelper.put(sessionId, status);
                    }
                }
            }
            status.record(cells);
        }

    }

    public static long getCellCount(String sessionId) {
        SessionExecutionStatus status = sessionHelper.get(sessionId);
        if (status == null) {
            // Unknown or removed sessions read as zero cells.
            return 0L;
        }
        return status.getCellCount();
    }


    public static void remove(String sessionId) {
        sessionHelper.remove(sessionId);
    }

}
