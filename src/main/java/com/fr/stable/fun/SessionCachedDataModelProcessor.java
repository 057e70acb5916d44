/*
 * Declares a hook that fetches or creates the attribute stored for an id in a given session's map,
 * and reports which ObjectHolder types it supports.
 */
package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.mark.Immutable;

public interface SessionCachedDataModelProcessor extends Immutable {
    String MARK_STRING = "SessionCachedDataModelProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 从sessionMap中拿到 id 对应的attribute
     */
    ObjectHolder getOrCreate(String sessionID, String id, ObjectHolder objectHolder);

    /**
     * 判断当前类型是否支持
     */
    boolean isSupportedType(ObjectHolder objectHolder);

}
