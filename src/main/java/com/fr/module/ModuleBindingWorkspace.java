/*
 * Resolves a workspace binding setting to None, Local or Remote, with None as the fallback.
 */
package com.fr.module;

import com.fr.stable.StringUtils;

public enum ModuleBindingWorkspace {
    None, Local, Remote;

    /**
     * Blank input returns None; otherwise the text is matched case-insensitively against the
     * constant names, so "remote" gives Remote and any unmatched text gives None.
     */
    public static ModuleBindingWorkspace parse(String binding) {
        if (StringUtils.isBlank(binding)) {
            return None;
        }

        for (ModuleBindingWorkspace workspaceConnectionType : values()) {
            if (StringUtils.equalsIgnoreCase(binding, workspaceConnectionType.toString())) {
                return workspaceConnectionType;
            }
        }
        return None;
    }
}
