/*
 * Declares two event keys for the sync cache: CONSISTENCE_CHECKED carries a ConsistenceEntry, and
 * BUILD_COMPLETED is typed Boolean.
 */
package com.fr.io.base.events;

import com.fr.event.BaseEvent;
import com.fr.event.Event;
import com.fr.io.sync.cluster.ConsistenceEntry;

public class SyncCacheEvents {

    //同步一致性检查构建事件，携带了一致性检查信息
    public static final Event<ConsistenceEntry> CONSISTENCE_CHECKED = new BaseEvent<ConsistenceEntry>();


    //整个同步缓存构建完毕事件，不携带数据
    public static final Event<Boolean> BUILD_COMPLETED = new BaseEvent<Boolean>();
}
