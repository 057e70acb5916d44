/*
 * Immutable pair of a script id and its text, both fixed at construction and exposed only through
 * getters.
 */
package com.fr.collections.config.redis;

/**
 * 一段 Redis 脚本
 */
public class RedisScriptBean {

    private final String id;

    private final String script;

    public RedisScriptBean(String id, String script) {
        this.id = id;
        this.script = script;
    }

    public String getId() {
        return id;
    }

    public String getScript() {
        return script;
    }
}
