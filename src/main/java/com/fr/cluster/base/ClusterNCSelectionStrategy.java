/*
 * Lists strategies for choosing a node controller; parse compares each constant's name with the
 * input through AssistUtils.equals, and empty or unmatched input returns null rather than a
 * default.
 */
package com.fr.cluster.base;

import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;

/**
 * 选择节点控制器的策略.
 */
public enum ClusterNCSelectionStrategy {
    GLOBAL, SITE_LOCAL, LINK_LOCAL;

    public static ClusterNCSelectionStrategy parse(String input) {
        if (StringUtils.isEmpty(input)) {
            return null;
        }
        for (ClusterNCSelectionStrategy str : values()) {
            if (AssistUtils.equals(str.toString(), input)) {
                return str;
            }
        }
        return null;
    }
}
