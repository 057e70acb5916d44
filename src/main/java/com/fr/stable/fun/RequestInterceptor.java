/*
 * Request interceptor plugin that receives request commands and takes part in layering. ActionKey
 * identifies an intercepted action by op, cmd and plugin ID, and acts as a value key through
 * equals and hashCode over all three fields.
 */
package com.fr.stable.fun;

import com.fr.plugin.injectable.SpecialLevel;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.mark.Layer;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.web.RequestCMDReceiver;

/**
 * request请求拦截
 */
public interface RequestInterceptor extends Mutable, RequestCMDReceiver, Layer {
    public final static String MARK_STRING = SpecialLevel.RequestInterceptor.getTagName();

    public final static int CURRENT_LEVEL = 1;

    /**
     * Value key; instances are built only through create.
     */
    class ActionKey {

        private String op;

        private String cmd;

        private String pluginID;

        public static ActionKey create(String op, String cmd, String pluginID) {
            // A null plugin ID becomes empty so equals and hashCode can call its methods; op and
            // cmd are not replaced and must be non-null before a key is compared or hashed.
            if (pluginID == null) {
                pluginID = StringUtils.EMPTY;
            }
            return new ActionKey(op, cmd,pluginID);
        }

        private ActionKey(String op,String cmd,String pluginID) {
            this.op = op;
            this.cmd = cmd;
            this.pluginID = pluginID;
        }

        public String getOp() {
            return op;
        }

        public String getCmd() {
            return cmd;
        }

        public String getPluginID() {
            return pluginID;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass comparison means only exact ActionKey instances, not subclasses, are equal.
            if (o == null || getClass() != o.getClass()) return false;
            ActionKey actionKey = (ActionKey) o;
            return op.equals(actionKey.op) &&
                    cmd.equals(actionKey.cmd) &&
                    pluginID.equals(actionKey.pluginID);
        }

        @Override
        public int hashCode() {
            // Combines the three field hashes as ((op * 31) + cmd) * 31 + pluginID, so keys equal
            // under equals share a hash.
            int result = op.hashCode();
            result = 31 * result + cmd.hashCode();
            result = 31 * result + pluginID.hashCode();
            return result;
        }

    }
}
