package com.fr.store;

import com.fr.stable.fun.mark.Immutable;

/**
 * 状态服务的锁
 * A key-level lock in a table: setting succeeds only when no value is held under the key yet.
 */
public interface Lock extends Immutable {

    /**
     * Fields of an interface are implicitly public static final, so every implementation shares
     * this mark and level.
     */
    String MARK_STRING = "Lock";

    int CURRENT_LEVEL = 1;

    /**
     * 键不存在时设置
     *
     * @param table 表名
     * @param key   键
     * @param value 值
     * @return 设置成功，即获得锁，返回true
     */
    boolean setIfNotExist(String table, String key, Object value);

    /**
     * 删除锁
     *
     * @param table 表名
     * @param key   键
     * @return 删除了锁返回true
     */
    boolean deleteLock(String table, String key);
}
