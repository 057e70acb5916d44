/*
 * Records, for each user name and reportlet path, when each operation on that target was last
 * registered. putHyperLinkInfo stamps the current time under a slash-joined path. checkAlive
 * returns that stamp, or -1 when nothing matches, and isOneOfTheHyperlinks tests whether any user
 * has an entry for a path. Every access synchronizes on the instance, and the map is created by
 * the first put with non-blank arguments.
 */
package com.fr.general.privilege;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NoCheckHyperLinkSessionAttribute implements Serializable {

    /**
     * Null until the first valid put, so both readers treat null as an empty map.
     */
    private Map<CompareUserNameAndHyperlink, Map<String, Long>> reportletMap = null;

    /**
     * Composite map key; hashCode and equals both use user name and reportlet and tolerate nulls
     * in either field.
     */
    private static class CompareUserNameAndHyperlink implements Serializable {

        private String username;
        private String reportlet;

        public CompareUserNameAndHyperlink(String username, String reportlet) {
            this.username = username;
            this.reportlet = reportlet;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((reportlet == null) ? 0 : reportlet.hashCode());
            result = prime * result + ((username == null) ? 0 : username.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            CompareUserNameAndHyperlink casted = (CompareUserNameAndHyperlink) obj;
            return ComparatorUtils.equals(username, casted.username) && ComparatorUtils.equals(reportlet, casted.reportlet);
        }
    }

    /**
     * Stored in place of a null operation, so null and the literal "NULL" share one timestamp
     * slot.
     */
    private static final String OP_NULL = "NULL";

    public NoCheckHyperLinkSessionAttribute(String username, String reportlet, String op) {
        putHyperLinkInfo(username, reportlet, op);
    }

    public void putHyperLinkInfo(String username, String reportlet, String op) {
        synchronized (this) {
            // Blank user or path is ignored silently, which also leaves the map uncreated.
            if (StringUtils.isBlank(username) || StringUtils.isBlank(reportlet)) {
                return;
            }
            if (reportletMap == null) {
                reportletMap = new HashMap<>();
            }
            // The key holds the path joined onto "/". The readers compare their argument as given,
            // so a match needs the same joined form.
            reportlet = StableUtils.pathJoin("/", reportlet);
            CompareUserNameAndHyperlink key = new CompareUserNameAndHyperlink(username, reportlet);

            if (op == null) {
                op = OP_NULL;
            }
            Map<String, Long> val = reportletMap.get(key);
            if (val == null) {
                val = new HashMap<String, Long>(4);
                reportletMap.put(key, val);
            }
            // Registering the same user, path and op again overwrites the earlier timestamp.
            val.put(op, System.currentTimeMillis());
        }
    }

    public boolean isOneOfTheHyperlinks(String reportlet) {

        synchronized (this) {
            if (reportletMap != null) {
                // Linear scan over all keys; any user with an equal stored path counts as a match.
                for (CompareUserNameAndHyperlink user : reportletMap.keySet()) {
                    if (ComparatorUtils.equals(user.reportlet, reportlet)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the millisecond timestamp of the last put for this user, path and op, or -1 for
     * blank input, an absent map or no entry.
     */
    public long checkAlive(String username, String op, String reportlet) {

        synchronized (this) {
            if (reportletMap != null) {
                if (StringUtils.isBlank(username) || StringUtils.isBlank(reportlet)) {
                    return -1;
                }
                CompareUserNameAndHyperlink key = new CompareUserNameAndHyperlink(username, reportlet);
                Map<String, Long> val = reportletMap.get(key);
                if (val != null) {
                    if (op == null) {
                        op = OP_NULL;
                    }
                    Long time = val.get(op);
                    if (time != null) {
                        return time;
                    }
                }
            }
        }
        return -1;
    }
}
