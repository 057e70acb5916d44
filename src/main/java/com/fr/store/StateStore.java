/*
 * Keeps state entries in Redis-style hashes and sets reached through StoreTemplate, with optional
 * per-entry expiry and aliases. Each table is a hash named prefix plus table name, keyed by the
 * UTF-8 bytes of the entry key and holding serialized values. Expiry lives in one shared hash
 * whose field is "<table hash>^<key>" and whose value is "accessTime#activeTime". Aliases use two
 * sets: "<table hash>~<alias>" lists reverse keys, and the reverse key "<table hash>^<key>" lists
 * alias keys. Reads slide the expiry forward, and a daemon thread started by the constructor
 * sweeps out lapsed entries each interval until clean interrupts it.
 */
package com.fr.store;

import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.common.util.Collections;
import com.fr.general.log.MessageFormatter;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.transform.FunctionRecorder;
import com.fr.serialization.Serializer;
import com.fr.stable.StringUtils;
import com.fr.stable.serialize.SerializationUtils;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.store.fun.impl.RedisStateServiceComponent;
import com.fr.store.impl.AbstractStore;
import com.fr.store.impl.StoreTemplate;
import com.fr.store.impl.TransactionResource;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreTransaction;
import com.fr.store.impl.accessor.api.FineStoreWrapper;
import com.fr.store.impl.accessor.api.impl.FineJedisStandalonePool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 状态数据库二级缓存
 */
@FunctionRecorder
public class StateStore extends AbstractStore implements CleanCapable, StorageStatistics {

    /**
     * Table part of the shared expiry hash name. It is decorated with the prefix like any table,
     * so each store prefix gets its own expiry hash.
     */
    private static final String EXPIRE_KEY_TABLE = "expire_key_table";

    /**
     * 表名和key连接使用到的分隔符
     */
    private static final String TABLE_KEY_SEPARATOR = "^";
    /**
     * 键值和alias连接使用到的分隔符
     */
    private static final String TABLE_ALIAS_SEPARATOR = "~";
    /**
     * 用于分割key存在redis中的时间分隔符
     */
    private static final String TIME_SEPARATOR = "#";

    /**
     * 永久有效
     */
    private static final Long NO_EXPIRED = -1L;

    /**
     * Prepended with no separator to every table name, including the expiry hash. An empty prefix
     * also makes restart do nothing.
     */
    private final String TABLE_NAME_PREFIX;
    /**
     * Milliseconds the cleaner thread sleeps between expiry sweeps, passed straight to
     * Thread.sleep.
     */
    private final int EXPIRE_STATE_REMOVE_INTERVAL;

    /**
     * Java runs field initialisers before the constructor body, so CLEAN_THREAD already exists
     * when start is called even though it is declared below. Each new StateStore starts its own
     * cleaner thread.
     */
    public StateStore(String tableNamePrefix, int expireRemoveInterval) {
        //表名前缀
        this.TABLE_NAME_PREFIX = tableNamePrefix;
        //过期状态移除间隔
        this.EXPIRE_STATE_REMOVE_INTERVAL = expireRemoveInterval;
        //启动过期状态清理线程
        CLEAN_THREAD.start();
    }

    private final CleanThread CLEAN_THREAD = new CleanThread(StateStore.class.getName() + " clean Thread");

    /**
     * Interrupting the sleeping cleaner makes its loop exit. If a sweep is running, the interrupt
     * flag stays set and the next Thread.sleep throws at once, unless something clears the flag
     * first.
     */
    @Override
    public void clean() {
        if (!this.CLEAN_THREAD.isInterrupted()) {
            this.CLEAN_THREAD.interrupt();
        }
        FineStorePool.getInstance().destroy();

    }


    /**
     * Counts only the fields of the table hash. Lapsed entries not yet swept are still counted,
     * and alias sets are not counted.
     */
    @Override
    public long getCount(final String tableName) {
        return StoreTemplate.getInstance().execute(new AccessActionCallback<Long>() {

            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                FineStore finestore = (FineStore) resourceHolder.getResource();
                return finestore.hlen(StateStore.this.decorationTableName(tableName));
            }
        });
    }

    /**
     * No-expiry save with default serialization. NO_EXPIRED is -1, which doSave treats like any
     * non-positive time.
     */
    @Override
    public void save(String tableName, String key, Object object) throws Exception {
        doSave(tableName, key, object, null, null, NO_EXPIRED);
    }

    @Override
    public void save(String tableName, String key, Object object, Serializer serializer) throws Exception {
        doSave(tableName, key, object, serializer, null, NO_EXPIRED);
    }

    /**
     * activeTime is in milliseconds, because doGet and the cleaner compare it against
     * System.currentTimeMillis.
     */
    @Override
    public void save(String tableName, String key, Object object, final long activeTime) throws Exception {
        doSave(tableName, key, object, null, null, activeTime);
    }

    @Override
    public void save(String tableName, String key, Object object, Serializer serializer, long activeTime) throws Exception {
        doSave(tableName, key, object, serializer, null, activeTime);
    }

    /**
     * Removes the entry, its expiry field and every alias link in one transaction. The reverse set
     * is read through the client, and its members name the alias sets from which this entry is
     * removed; the reverse set itself is then deleted whole.
     */
    @Override
    public void delete(final String tableName, final String key) {
        final String expireKey = concat(decorationTableName(tableName), TABLE_KEY_SEPARATOR, key);
        StoreTemplate.getInstance().executeFindWhenTransaction(new AccessActionCallback<Void>() {

            @Override
            public Void doInServer(ResourceHolder resourceHolder) {
                TransactionResource resource = (TransactionResource) resourceHolder.getResource();
                FineStoreTransaction finestoreTransaction = resource.getTransaction();
                FineStore finestore = resource.getClient();
                finestoreTransaction.hdel(
                        getUnicode(StateStore.this.decorationTableName(tableName)), getUnicode(key));
                finestoreTransaction.hdel(getExpireKeyTableName(), expireKey);
                Set<String> reverseAlias = finestore.smembers(expireKey);
                // Null or empty means the key had no aliases, so only the hash deletes and the
                // reverse-set delete remain.
                if (reverseAlias != null && reverseAlias.size() > 0) {
                    for (String reverse : reverseAlias) {
                        finestoreTransaction.srem(reverse, expireKey);
                    }
                }
                //清理一个键的所有别名可以直接del
                finestoreTransaction.del(expireKey);
                return null;
            }
        });
    }

    /**
     * Finds every entry tagged with the alias and deletes each one the same way delete does, in a
     * single transaction. The alias set is emptied indirectly: each entry's reverse set lists it,
     * so srem removes the entry from it.
     */
    @Override
    public void deleteAlias(final String tableName, String alias) {
        final String tableAliasKey = concat(this.decorationTableName(tableName), TABLE_ALIAS_SEPARATOR, alias);
        //找出所有应该删除的entry
        Set<String> keys = StoreTemplate.getInstance().execute(new AccessActionCallback<Set<String>>() {

            @Override
            public Set<String> doInServer(ResourceHolder resourceHolder) {
                FineStore finestore = (FineStore) resourceHolder.getResource();
                return finestore.smembers(tableAliasKey);
            }
        });

        // A null lookup result ends the call before any transaction is opened; an empty set opens
        // one with nothing to do.
        if (keys == null) {
            return;
        }

        final Set<String> finalKeys = keys;
        //提交事务
        StoreTemplate.getInstance().executeFindWhenTransaction(new AccessActionCallback<Void>() {

            @Override
            public Void doInServer(ResourceHolder resourceHolder) {
                TransactionResource resource = (TransactionResource) resourceHolder.getResource();
                FineStoreTransaction finestoreTransaction = resource.getTransaction();
                FineStore finestore = resource.getClient();
                for (String temp : finalKeys) {
                    // Members look like "<table hash>^<key>"; for "fr_session^abc", index 1 gives
                    // "abc".
                    String key = temp.split("\\^")[1];
                    String expireKey = concat(StateStore.this.decorationTableName(tableName), TABLE_KEY_SEPARATOR, key);
                    finestoreTransaction.hdel(
                            getUnicode(StateStore.this.decorationTableName(tableName)), getUnicode(key));
                    finestoreTransaction.hdel(getExpireKeyTableName(), expireKey);
                    Set<String> reverseAlias = finestore.smembers(expireKey);
                    if (reverseAlias != null) {
                        for (String reverse : reverseAlias) {
                            finestoreTransaction.srem(reverse, expireKey);
                        }
                    }
                    //清理一个键的所有别名可以直接del
                    finestoreTransaction.del(expireKey);
                }
                return null;
            }
        });

    }

    /**
     * Delegates with activeTime 0, which doSave treats as no expiry.
     */
    @Override
    public void save(String tableName, String key, Object object, Converter converter)
            throws Exception {
        save(tableName, key, object, converter, 0L);
    }

    @Override
    public void save(String tableName, String key, Object object, Converter converter, long activeTime) throws Exception {
        doSave(tableName, key, object, null, converter, activeTime);
    }

    /**
     * Serializes the value and computes aliases before the transaction, so a failure in either
     * leaves the store unchanged. Inside, it writes the value, links each alias both ways, then
     * sets or clears the expiry field. Links from an earlier save of the same key are never
     * removed here, so a key's alias links only grow across saves.
     */
    private void doSave(
            final String tableName,
            final String key,
            final Object object,
            Serializer serializer,
            Converter converter,
            final long activeTime) throws Exception {

        final byte[] write = writeObject(object, serializer);
        // With no converter the entry gets no alias links.
        final String[] alias = converter == null ? null : converter.createAlias(object);

        StoreTemplate.getInstance().executeWithTransaction(new AccessActionCallback<Void>() {
            @Override
            public Void doInServer(ResourceHolder resourceHolder) {
                FineStoreTransaction finestoreTransaction = (FineStoreTransaction) resourceHolder.getResource();
                //保存状态
                finestoreTransaction.hset(getUnicode(StateStore.this.decorationTableName(tableName)),
                        getUnicode(key), write);
                //反向key为 表名+key 正向的key为表名+~+alias
                String reverseKey = concat(StateStore.this.decorationTableName(tableName), TABLE_KEY_SEPARATOR, key);
                // Example: prefix "fr_", table "session", key "abc" and alias "u1" add
                // "fr_session^abc" to set "fr_session~u1", and "fr_session~u1" to set
                // "fr_session^abc".
                if (alias != null && alias.length > 0) {
                    for (String temp : alias) {
                        String alias_key = concat(StateStore.this.decorationTableName(tableName), TABLE_ALIAS_SEPARATOR, temp);
                        finestoreTransaction.sadd(alias_key, reverseKey);
                        finestoreTransaction.sadd(reverseKey, alias_key);
                    }
                }
                // Example: activeTime 60000 saved at 1000 stores "1000#60000"; get treats it as
                // live until now exceeds 61000. A save without expiry removes any earlier expiry
                // field.
                if (activeTime > 0) {
                    FineLoggerFactory.getLogger().debug("table {},key {},value {}",
                            getExpireKeyTableName(), concat(StateStore.this.decorationTableName(tableName), TABLE_KEY_SEPARATOR, key),
                            concat(String.valueOf(System.currentTimeMillis()), TIME_SEPARATOR, String.valueOf(activeTime)));
                    finestoreTransaction.hset(getExpireKeyTableName(), concat(StateStore.this.decorationTableName(tableName), TABLE_KEY_SEPARATOR, key),
                            concat(String.valueOf(System.currentTimeMillis()), TIME_SEPARATOR, String.valueOf(activeTime)));
                } else {
                    finestoreTransaction.hdel(getExpireKeyTableName(), reverseKey);
                }
                return null;
            }
        });
    }

    /**
     * Resolves each reverse key to its entry key and loads it through get, so expiry applies and
     * each live entry's access time is refreshed. Expired or missing entries are left out of the
     * list rather than added as null. Each entry is read in its own store call.
     */
    @Override
    public List<Object> getAlias(String tableName, String alias) throws Exception {
        final String alias_key = concat(decorationTableName(tableName), TABLE_ALIAS_SEPARATOR, alias);
        Set<String> keys = StoreTemplate.getInstance().execute(new AccessActionCallback<Set<String>>() {

            @Override
            public Set<String> doInServer(ResourceHolder finestorePool) {
                FineStore finestore = (FineStore) finestorePool.getResource();
                return finestore.smembers(alias_key);
            }
        });
        List<Object> list = new LinkedList<Object>();
        if (keys != null) {
            for (String key : keys) {
                Object object = get(tableName, key.split("\\^")[1]);
                if (object != null) {
                    list.add(object);
                }

            }
        }
        return list;
    }

    @Override
    public Object get(final String tableName, final String key) throws Exception {
        return doGet(tableName, key, null);
    }

    /**
     * Entries without an expiry field are read directly. If a field exists, a lapsed entry reads
     * as null but is not deleted here; the cleaner removes it. A live entry has its access time
     * reset to now while the stored duration is kept.
     */
    private Object doGet(final String tableName, final String key, final Serializer serializer) throws Exception {
        final String expireKey = concat(decorationTableName(tableName), TABLE_KEY_SEPARATOR, key);

        return StoreTemplate.getInstance().executeFindWhenTransaction(new AccessActionCallback<Object>() {

            @Override
            public Object doInServer(ResourceHolder finestorePool) {

                TransactionResource resource = (TransactionResource) finestorePool.getResource();
                FineStore finestore = resource.getClient();
                //读取key的过期信息
                String expire = finestore.hget(getExpireKeyTableName(), expireKey);
                if (expire == null) {
                    byte[] content = finestore.hget(getUnicode(StateStore.this.decorationTableName(tableName)), getUnicode(key));
                    if (content != null) {
                        // A deserialization failure is logged and reads as null, which the caller
                        // cannot tell apart from a missing entry.
                        try {
                            return readObject(content, serializer);
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().error(e, "[StateService] StateStore get {} from {} failed!", key, tableName);
                        }
                    } else {
                        FineLoggerFactory.getLogger().debug("[StateService] StateStore get {} from {} is empty!", key, tableName);
                    }
                    return null;
                }

                // Example: "5000#10000" read at 12000 is live, since 12000 is not over 15000, and
                // becomes "12000#10000", lasting until 22000. Read at 15001 instead, it returns
                // null.
                String[] split = expire.split(TIME_SEPARATOR);
                // A stored value not of the form number#number makes this line or the next throw,
                // failing the read.
                long accessTime = Long.parseLong(split[0]);
                long activeTime = Long.parseLong(split[1]);

                long now = System.currentTimeMillis();
                //判断是否在有效期内 是更新有效期 不是返回空
                if (now > accessTime + activeTime) {
                    FineLoggerFactory.getLogger().debug("[StateService] Now: {},accessTime: {},activeTime: {}.", now, accessTime, activeTime);
                    return null;
                }
                // The refreshed expiry goes through the transaction, while the content below is
                // read through the client.
                FineStoreTransaction finestoreTransaction = resource.getTransaction();
                FineLoggerFactory.getLogger().debug("[StateService] Update table:{},key:{},value:{}.", getExpireKeyTableName(), expireKey, concat(String.valueOf(now), TIME_SEPARATOR, split[1]));
                finestoreTransaction.hset(
                        getExpireKeyTableName(), expireKey, concat(String.valueOf(now), TIME_SEPARATOR, split[1]));

                byte[] content = finestore.hget(getUnicode(StateStore.this.decorationTableName(tableName)), getUnicode(key));
                if (content != null) {
                    try {
                        return readObject(content, serializer);
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e, "[StateService] StateStore get {} from {} failed!", key, tableName);
                    }
                } else {
                    FineLoggerFactory.getLogger().debug("[StateService] StateStore get {} from {} is empty!", key, tableName);
                }
                return null;
            }
        });
    }

    @Override
    public Object get(String tableName, String key, Serializer serializer)
            throws Exception {

        // The given serializer is tried first; default deserialization is used when it fails,
        // matching the fallback used when writing.
        return doGet(tableName, key, serializer);
    }

    /**
     * Default serialization; obj must implement Serializable, otherwise the cast throws
     * ClassCastException.
     */
    private byte[] writeObject(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        SerializationUtils.serialize((Serializable) obj, out);

        return out.toByteArray();
    }

    /**
     * Tries the given serializer and falls back to default serialization on any exception. The
     * fallback writes into a fresh stream, so partial output from the failed serializer is
     * discarded.
     */
    private byte[] writeObject(Object obj, Serializer serializer) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (serializer != null) {
            try {
                serializer.serialize(obj, out);
                return out.toByteArray();
            } catch (Exception ex) {
                //降级为默认序列化
                FineLoggerFactory.getLogger().error(
                        "[StateService] Error serializer redis obj by serializer {}, user default serializer.",
                        serializer.getClass());
            }
        }
        return writeObject(obj);
    }

    /**
     * Returns the keys of all entries sharing an alias, read from the alias set without checking
     * expiry.
     */
    @Override
    public Set<String> groupOfSameAlias(
            String tableName, String alias) throws Exception {

        String prefix = decorationTableName(tableName);
        String voyageKey = concat(prefix, TABLE_ALIAS_SEPARATOR, alias);

        return this.getMembers(prefix, voyageKey);
    }

    /**
     * Returns the aliases recorded for one key, read from its reverse set without checking expiry.
     */
    @Override
    public Set<String> aliasesOfKey(String tableName, String key)
            throws Exception {

        String prefix = decorationTableName(tableName);
        String voyageKey = concat(prefix, TABLE_KEY_SEPARATOR, key);

        return this.getMembers(prefix, voyageKey);
    }

    /**
     * Deletes only the table hash. Expiry fields and alias sets of its keys stay in place; the
     * cleaner later removes those that have an expiry once it lapses.
     */
    @Override
    public void clear(final String tableName) {
        StoreTemplate.getInstance().executeWithTransaction(new AccessActionCallback<Void>() {

            @Override
            public Void doInServer(ResourceHolder resourceHolder) {
                FineStoreTransaction finestoreTransaction = (FineStoreTransaction) resourceHolder.getResource();
                finestoreTransaction.del(decorationTableName(tableName));

                return null;
            }
        });
    }

    /**
     * Decodes every field name as UTF-8 and deserializes every value with default serialization,
     * ignoring expiry. A single value that fails makes the whole call throw
     * IllegalArgumentException. A null or empty hash gives an empty map.
     */
    @Override
    public Map<String, Object> getAllTableEntries(final String tableName) {
        Map<byte[], byte[]> map = StoreTemplate.getInstance()
                .execute(new AccessActionCallback<Map<byte[], byte[]>>() {

                    @Override
                    public Map<byte[], byte[]> doInServer(ResourceHolder resourceHolder) {
                        FineStore finestore = (FineStore) resourceHolder.getResource();
                        return finestore.hgetAll(getUnicode(decorationTableName(tableName)));
                    }
                });
        if (map == null || map.isEmpty()) {
            return new HashMap<String, Object>(0);
        }

        Map<String, Object> result = new HashMap<String, Object>();
        try {
            for (Map.Entry<byte[], byte[]> entry : map.entrySet()) {
                result.put(new String(entry.getKey(), StandardCharsets.UTF_8),
                        readObject(entry.getValue()));
            }
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException("[StateService] Unsupported object bytes.", e);
        }
    }

    /**
     * Returns only field names, decoded as UTF-8, including lapsed entries not yet swept; a null
     * or empty result gives an empty set.
     */
    @Override
    public Set<String> getAllTableKeys(final String tableName) {
        Set<byte[]> set = StoreTemplate.getInstance().execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder holder) {
                FineStore finestore = (FineStore) holder.getResource();
                return finestore.hkeys(getUnicode(decorationTableName(tableName)));
            }
        });

        if (Collections.isEmpty(set)) {
            return new HashSet<String>();
        }

        Set<String> result = new HashSet<String>();
        for (byte[] temp : set) {
            result.add(new String(temp, StandardCharsets.UTF_8));
        }
        return result;
    }

    /**
     * With an empty prefix the KEYS pattern would match every key, so the call returns early.
     * Script errors are logged and swallowed, and the method always yields null.
     */
    @Override
    @Deprecated
    public void restart() {
        /** 通过Lua脚本删除所有以表名前缀开头的键，
         *  即只删除状态服务中的键值对，而不是清空整个redis数据库。
         */
        if (StringUtils.isEmpty(TABLE_NAME_PREFIX)) {
            return;
        }
        StoreTemplate.getInstance().execute(new AccessActionCallback<Map<String, String>>() {
            @Override
            public Map<String, String> doInServer(ResourceHolder resourceHolder) {
                FineStore resource = (FineStore) resourceHolder.getResource();
                MessageFormatter luaMessageFormat = MessageFormatter.format(
                        "local t1=redis.call('KEYS','{}*')\n" +
                                "for k,v in pairs(t1) do\n" +
                                "redis.call('del',v)\n" +
                                "end",
                        TABLE_NAME_PREFIX);
                String luaMessage = luaMessageFormat.getMessage();

                try {
                    resource.eval(luaMessage, 0);
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                return null;
            }
        });
    }


    /**
     * 刷新状态服务的Redis连接池的配置
     */
    @Override
    public void refresh() {

        //得到连接池的新配置
        FineStoreWrapper fineStoreWrapper = FineJedisStandalonePool.getPool().refresh((RedisCollectionConfig) new RedisStateServiceComponent().getCollectionsConfig());
        //设置连接池为Store的连接池
        FineStorePool.getInstance().setRealClient(fineStoreWrapper);
    }

    /**
     * Strips the decorated table name plus one separator character from each member. Example: with
     * prefix "fr_session", member "fr_session~u1" gives "u1" and member "fr_session^abc" gives
     * "abc".
     */
    private Set<String> getMembers(final String prefix, final String voyageKey) {
        Set<String> keys = StoreTemplate.getInstance().execute(new AccessActionCallback<Set<String>>() {

            @Override
            public Set<String> doInServer(ResourceHolder finestorePool) {
                FineStore finestore = (FineStore) finestorePool.getResource();
                return finestore.smembers(voyageKey);
            }
        });

        Set<String> set = new HashSet<String>();
        if (keys != null) {
            for (String temp : keys) {
                int subIndex = prefix.length() + 1;
                set.add(temp.substring(subIndex));
            }
        }
        return set;
    }

    /**
     * Table hash names and entry keys go through this; expiry, alias and reverse keys are passed
     * as plain strings.
     */
    private byte[] getUnicode(String key) {
        if (key == null) {
            throw new IllegalArgumentException("[StateService] Key cannot be null.");
        }
        return key.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A null part is appended as the text "null", as StringBuilder does.
     */
    private String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String s : parts) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * A daemon thread, so it does not keep the JVM alive. Each sweep takes a snapshot of the
     * expiry hash, then deletes the lapsed entries in one transaction.
     */
    private class CleanThread extends Thread implements StateProcessor {

        public CleanThread(String name) {
            super(name);
            this.setDaemon(true);
        }

        @Override
        public void removeExpireState() {
            Map<String, String> map = StoreTemplate.getInstance().execute(new AccessActionCallback<Map<String, String>>() {
                @Override
                public Map<String, String> doInServer(ResourceHolder finestorePool) {
                    FineStore resource = (FineStore) finestorePool.getResource();
                    return resource.hgetAll(getExpireKeyTableName());
                }
            });
            // No expiry fields means nothing to sweep, so no transaction is opened.
            if (map == null || map.size() == 0) {
                return;
            }
            //这是内部类匿名类，需要声明为final
            final Map<String, String> keysToDelete = map;

            //若存在需要处理的键值再提交事务
            StoreTemplate.getInstance().executeFindWhenTransaction(new AccessActionCallback<Void>() {

                @Override
                public Void doInServer(ResourceHolder resourceHolder) {
                    TransactionResource resource = (TransactionResource) resourceHolder.getResource();
                    FineStoreTransaction finestoreTransaction = resource.getTransaction();
                    FineStore finestore = resource.getClient();
                    for (Map.Entry<String, String> entry : keysToDelete.entrySet()) {
                        String value = entry.getValue();
                        if (value == null) {
                            continue;
                        }
                        // Values that do not split into exactly two parts are skipped. A part that
                        // is not a number makes parseLong throw, which ends this sweep.
                        String[] split = value.split(TIME_SEPARATOR);
                        if (split.length != 2) {
                            continue;
                        }
                        long accessTime = Long.parseLong(split[0]);
                        long activeTime = Long.parseLong(split[1]);

                        long now = System.currentTimeMillis();
                        //过期了才移除
                        if (now > accessTime + activeTime) {
                            String key = entry.getKey();
                            // The field is "<table hash>^<key>", so splitting gives the hash name
                            // and the key: "fr_session^abc" yields "fr_session" and "abc". Fields
                            // with any other number of parts are skipped.
                            String[] split2 = key.split("\\^");
                            if (split2.length != 2) {
                                continue;
                            }
                            finestoreTransaction.hdel(getUnicode(split2[0]), getUnicode(split2[1]));
                            finestoreTransaction.hdel(getExpireKeyTableName(), key);
                            Set<String> reverseAlias = finestore.smembers(key);
                            if (reverseAlias != null) {
                                for (String reverse : reverseAlias) {
                                    finestoreTransaction.srem(reverse, key);
                                }
                            }
                            finestoreTransaction.del(key);
                            //清理一个键的所有别名可以直接del
                        }
                    }
                    return null;
                }
            });
        }

        /**
         * Sleeps first, so the first sweep comes one interval after start. InterruptedException is
         * the only exit from the loop; any other error is ignored and the next round follows
         * another sleep.
         */
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(EXPIRE_STATE_REMOVE_INTERVAL);
                    this.removeExpireState();
                } catch (InterruptedException e) {
                    // 中断操作
                    break;
                } catch (Throwable e) {
                    // 忽略异常，继续下一轮清理
                }
            }
        }
    }

    private Object readObject(byte[] content) throws Exception {
        return SerializationUtils.deserialize(content);
    }

    /**
     * A failing serializer is silently replaced by default deserialization. This keeps values
     * readable that writeObject stored through its default fallback.
     */
    private Object readObject(byte[] content, Serializer serializer) throws Exception {
        if (serializer != null) {
            try {
                return serializer.deserialize(new ByteArrayInputStream(content));
            } catch (Exception ex) {
                //降级为默认反序列化
            }
        }
        return readObject(content);
    }

    /**
     * No separator is inserted: prefix "fr_" and table "session" give "fr_session".
     */
    private String decorationTableName(String tableName) {
        return concat(getTableNamePrefix(), tableName);
    }

    private String getExpireKeyTableName() {
        return decorationTableName(EXPIRE_KEY_TABLE);
    }

    public String getTableNamePrefix() {
        return TABLE_NAME_PREFIX;
    }
}
