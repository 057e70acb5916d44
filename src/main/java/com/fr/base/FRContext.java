package com.fr.base;

import com.fr.base.operator.common.CommonOperator;
import com.fr.general.DefaultValues;
import com.fr.general.GeneralContext;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;

/**
 * Shortcuts to what the current workspace and the general context provide.
 */
public class FRContext {

    private FRContext() {
    }

    /**
     * the common operator of the current workspace, or null if there is no workspace or it has
     * none
     *
     * @return common operator
     */
    public static CommonOperator getCommonOperator() {
        Workspace workspace = WorkContext.getCurrent();
        // Gives null rather than throwing when no workspace is current, so callers must check for
        // null.
        return workspace == null ? null : workspace.get(CommonOperator.class);
    }

    /**
     * the container defaults (fonts, formats ...)
     *
     * @return default values
     */
    public static DefaultValues getDefaultValues() {
        return GeneralContext.getDefaultValues();
    }
}
