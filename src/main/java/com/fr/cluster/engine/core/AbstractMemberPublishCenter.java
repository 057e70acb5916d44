/*
 * Base for per-member message publishing. Each member writes string pairs, with or without an
 * expiry time, into the cache map that a subclass returns for the member's own ID.
 * getPublishMessage reads any member's map by ID. start and stop do nothing here, so a subclass
 * overrides them if it needs cleanup.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.core.MemberPublishCenter;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.collections.api.FineCacheMap;

public abstract class AbstractMemberPublishCenter implements MemberPublishCenter {

    public abstract FineCacheMap<String, String> getMap(String memberId);

    @Override
    public void publish(String key, String value, long expiredTime) {
        this.getMap(MachineMarker.currentID()).put(key, value, expiredTime);
    }

    @Override
    public void publish(String key, String value) {
        this.getMap(MachineMarker.currentID()).put(key, value);
    }

    @Override
    public void removeMessage(String key) {
        this.getMap(MachineMarker.currentID()).remove(key);
    }

    @Override
    public String getPublishMessage(String key, String memberId) {
        return this.getMap(memberId).get(key);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
