/*
 * Implements the store's commands for a single Redis server by forwarding each call to one Jedis
 * connection. Most methods pass arguments and replies straight through. The ones that take or
 * return the collections' set, sort, scan or tuple types go through JedisStoreHelper for
 * conversion. A scan with no cursor pages through every key via JedisStoreHelper.scanAll, which
 * calls back into scan(cursor, params) until the cursor returns to the start. Subscribing records
 * its channels in the shared PubSubRegistry so another thread can unsubscribe while the
 * subscribing thread blocks. multi wraps the connection's transaction in JedisTransaction, whose
 * commands are queued and run together by exec.
 */
package com.fr.store.impl.accessor.api.impl;

import com.fr.collections.cluster.params.FineListPosition;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.cluster.params.FineSetParams;
import com.fr.collections.cluster.params.FineSortingParams;
import com.fr.collections.cluster.params.FineTuple;
import com.fr.collections.cluster.pubsub.FinePubSub;
import com.fr.store.impl.accessor.api.FineStoreTransaction;
import com.fr.third.redis.clients.jedis.Jedis;
import com.fr.third.redis.clients.jedis.ListPosition;
import com.fr.third.redis.clients.jedis.ScanParams;
import com.fr.third.redis.clients.jedis.ScanResult;
import com.fr.third.redis.clients.jedis.Transaction;
import com.fr.third.redis.clients.jedis.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 单机 Redis 上的命令
 * Runs every command on one connection borrowed from the pool; {@link #close()} gives the
 * connection back, so a store is used for one piece of work and then closed.
 */
public class StandAloneStore extends FineStoreAdapter {

    /**
     * Every command, subscription and transaction of this store goes over this one connection.
     * Nothing here synchronizes access, so calls from several threads would interleave on the same
     * socket.
     */
    private final Jedis jedis;

    /**
     * The connection is used as given. The caller hands it over, and close later releases it.
     */
    public StandAloneStore(Jedis jedis) {
        this.jedis = jedis;
    }

    @Override
    public long hlen(String key) {
        Long len = jedis.hlen(key);
        // The null check lets this overload return a primitive, with a missing reply counted as
        // zero. The byte[] overload below returns the Long unchanged, so it can return null.
        return len == null ? 0L : len;
    }

    @Override
    public Set<String> smembers(String pri) {
        return jedis.smembers(pri);
    }

    @Override
    public String hget(String category_hash, String id) {
        return jedis.hget(category_hash, id);
    }

    @Override
    public byte[] hget(byte[] category_hash, byte[] field) {
        return jedis.hget(category_hash, field);
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        return jedis.hgetAll(key);
    }

    @Override
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        return jedis.hgetAll(key);
    }

    @Override
    public Long setnx(byte[] lock_hash, byte[] value) {
        return jedis.setnx(lock_hash, value);
    }

    @Override
    public FineStoreTransaction multi() {
        // The transaction runs on the same connection as the store, so its exec should complete
        // before the store's own commands are used again.
        return new JedisTransaction(jedis.multi());
    }

    @Override
    public void close() {
        // After this the connection is no longer this store's to use, so no further calls should
        // be made on the store.
        jedis.close();
    }

    @Override
    public String set(byte[] key, byte[] value) {
        return jedis.set(key, value);
    }

    @Override
    public String set(byte[] key, byte[] value, FineSetParams fineSetParams) {
        // A null FineSetParams becomes an empty SetParams, which makes this a plain SET. A
        // conversion failure arrives as IllegalArgumentException.
        return jedis.set(key, value, JedisStoreHelper.toSetParams(fineSetParams));
    }

    @Override
    public byte[] get(byte[] key) {
        return jedis.get(key);
    }

    @Override
    public Boolean exists(byte[] key) {
        return jedis.exists(key);
    }

    @Override
    public Long exists(String... key) {
        return jedis.exists(key);
    }

    @Override
    public Boolean exists(String key) {
        return jedis.exists(key);
    }

    @Override
    public Boolean hexists(String category_hash, String id) {
        return jedis.hexists(category_hash, id);
    }

    @Override
    public Long persist(byte[] key) {
        return jedis.persist(key);
    }

    @Override
    public String type(byte[] key) {
        return jedis.type(key);
    }

    @Override
    public byte[] dump(byte[] key) {
        return jedis.dump(key);
    }

    @Override
    public String restore(byte[] key, int ttl, byte[] serializedValue) {
        // In Redis RESTORE a ttl of 0 creates the key with no expiry, and a positive ttl is in
        // milliseconds.
        return jedis.restore(key, ttl, serializedValue);
    }

    @Override
    public Long expire(byte[] pri_key_hash, int seconds) {
        return jedis.expire(pri_key_hash, seconds);
    }

    @Override
    public Long pexpire(byte[] key, long milliseconds) {
        return jedis.pexpire(key, milliseconds);
    }

    @Override
    public Long expireAt(byte[] pri_key_hash, long unixTime) {
        // unixTime is an absolute time in seconds. pexpireAt below takes milliseconds instead.
        return jedis.expireAt(pri_key_hash, unixTime);
    }

    @Override
    public Long pexpireAt(byte[] key, long millisecondsTimestamp) {
        return jedis.pexpireAt(key, millisecondsTimestamp);
    }

    @Override
    public Long ttl(byte[] key) {
        return jedis.ttl(key);
    }

    @Override
    public Long pttl(byte[] key) {
        return jedis.pttl(key);
    }

    @Override
    public Long setrange(byte[] key, long offset, byte[] value) {
        return jedis.setrange(key, offset, value);
    }

    @Override
    public byte[] getrange(byte[] key, long startOffset, long endOffset) {
        return jedis.getrange(key, startOffset, endOffset);
    }

    @Override
    public byte[] getSet(byte[] key, byte[] value) {
        return jedis.getSet(key, value);
    }

    @Override
    public String setex(byte[] key, int seconds, byte[] value) {
        return jedis.setex(key, seconds, value);
    }

    @Override
    public String psetex(byte[] key, long milliseconds, byte[] value) {
        return jedis.psetex(key, milliseconds, value);
    }

    @Override
    public Long decr(byte[] key) {
        return jedis.decr(key);
    }

    @Override
    public Long incrBy(byte[] key, long increment) {
        return jedis.incrBy(key, increment);
    }

    @Override
    public Double incrByFloat(byte[] key, double increment) {
        return jedis.incrByFloat(key, increment);
    }

    @Override
    public Long incr(byte[] key) {
        return jedis.incr(key);
    }

    @Override
    public Long append(byte[] key, byte[] value) {
        return jedis.append(key, value);
    }

    @Override
    public byte[] substr(byte[] key, int start, int end) {
        return jedis.substr(key, start, end);
    }

    @Override
    public Long hset(byte[] key, byte[] field, byte[] value) {
        return jedis.hset(key, field, value);
    }

    @Override
    public Long hset(byte[] category_hash, Map<byte[], byte[]> metaHash) {
        // Redis HSET with a map replies with the number of fields newly created, while hmset below
        // replies with a status string.
        return jedis.hset(category_hash, metaHash);
    }

    @Override
    public Long hsetnx(byte[] category_hash, byte[] key_pri_hash, byte[] value_e) {
        return jedis.hsetnx(category_hash, key_pri_hash, value_e);
    }

    @Override
    public String hmset(byte[] category_hash, Map<byte[], byte[]> metaHash) {
        return jedis.hmset(category_hash, metaHash);
    }

    @Override
    public List<byte[]> hmget(byte[] category_hash, byte[]... fields) {
        return jedis.hmget(category_hash, fields);
    }

    @Override
    public Long hincrBy(byte[] category_hash, byte[] field, long value) {
        return jedis.hincrBy(category_hash, field, value);
    }

    @Override
    public Double hincrByFloat(byte[] key, byte[] field, double increment) {
        return jedis.hincrByFloat(key, field, increment);
    }

    @Override
    public Boolean hexists(byte[] category_hash, byte[] key_pri_hash) {
        return jedis.hexists(category_hash, key_pri_hash);
    }

    @Override
    public Long hdel(byte[] category_hash, byte[]... fields) {
        return jedis.hdel(category_hash, fields);
    }

    @Override
    public Long hlen(byte[] category_hash) {
        return jedis.hlen(category_hash);
    }

    @Override
    public Set<byte[]> hkeys(byte[] category_hash) {
        return jedis.hkeys(category_hash);
    }

    @Override
    public Collection<byte[]> hvals(byte[] category_hash) {
        return jedis.hvals(category_hash);
    }

    @Override
    public Long rpush(byte[] key, byte[]... values) {
        return jedis.rpush(key, values);
    }

    @Override
    public Long lpush(byte[] key, byte[]... values) {
        return jedis.lpush(key, values);
    }

    @Override
    public Long llen(byte[] key) {
        return jedis.llen(key);
    }

    @Override
    public List<byte[]> lrange(byte[] category_list, long start, long stop) {
        // Both ends are inclusive and negative indexes count from the tail, so 0 and -1 read the
        // whole list.
        return jedis.lrange(category_list, start, stop);
    }

    @Override
    public String ltrim(byte[] key, long start, long stop) {
        return jedis.ltrim(key, start, stop);
    }

    @Override
    public byte[] lindex(byte[] category_list, long index) {
        return jedis.lindex(category_list, index);
    }

    @Override
    public String lset(byte[] category_list, long index, byte[] id) {
        return jedis.lset(category_list, index, id);
    }

    @Override
    public byte[] lpop(byte[] key) {
        return jedis.lpop(key);
    }

    @Override
    public byte[] rpop(byte[] category_list) {
        return jedis.rpop(category_list);
    }

    @Override
    public Long sadd(byte[] category_set_hash, byte[]... value) {
        return jedis.sadd(category_set_hash, value);
    }

    @Override
    public Set<byte[]> smembers(byte[] category_set_hash) {
        return jedis.smembers(category_set_hash);
    }

    @Override
    public Long lrem(byte[] key, long count, byte[] value) {
        return jedis.lrem(key, count, value);
    }

    @Override
    public Long srem(byte[] category_set_hash, byte[]... value) {
        return jedis.srem(category_set_hash, value);
    }

    @Override
    public byte[] spop(byte[] category_set_hash) {
        return jedis.spop(category_set_hash);
    }

    @Override
    public Set<byte[]> spop(byte[] category_set_hash, long count) {
        return jedis.spop(category_set_hash, count);
    }

    @Override
    public Long scard(byte[] category_set_hash) {
        return jedis.scard(category_set_hash);
    }

    @Override
    public Boolean sismember(byte[] category_set_hash, byte[] member) {
        return jedis.sismember(category_set_hash, member);
    }

    @Override
    public byte[] srandmember(byte[] category_set_hash) {
        return jedis.srandmember(category_set_hash);
    }

    @Override
    public List<byte[]> srandmember(byte[] category_set_hash, int count) {
        // In Redis a negative count may return the same member more than once, while a positive
        // count returns distinct members.
        return jedis.srandmember(category_set_hash, count);
    }

    @Override
    public Long strlen(byte[] key) {
        return jedis.strlen(key);
    }

    @Override
    public Long zadd(byte[] key, double score, byte[] member) {
        return jedis.zadd(key, score, member);
    }

    @Override
    public Long zadd(byte[] category_sorted_set, Map<byte[], Double> metaHash) {
        return jedis.zadd(category_sorted_set, metaHash);
    }

    @Override
    public Set<byte[]> zrange(byte[] category_sorted_set, long start, long stop) {
        return jedis.zrange(category_sorted_set, start, stop);
    }

    @Override
    public Long zrem(byte[] category_sorted_set, byte[]... value) {
        return jedis.zrem(category_sorted_set, value);
    }

    @Override
    public Double zincrby(byte[] category_sorted_set, double increment, byte[] key_pri_hash) {
        return jedis.zincrby(category_sorted_set, increment, key_pri_hash);
    }

    @Override
    public Long zrank(byte[] category_sorted_set, byte[] key_pri_hash) {
        return jedis.zrank(category_sorted_set, key_pri_hash);
    }

    @Override
    public Long zrevrank(byte[] category_sorted_set, byte[] key_pri_hash) {
        return jedis.zrevrank(category_sorted_set, key_pri_hash);
    }

    @Override
    public Set<byte[]> zrevrange(byte[] category_sorted_set, long start, long stop) {
        return jedis.zrevrange(category_sorted_set, start, stop);
    }

    @Override
    public Set<FineTuple> zrangeWithScores(byte[] category_sorted_set, long start, long stop) {
        // The Jedis tuples are converted one by one in reply order. An empty range gives an empty
        // set.
        return JedisStoreHelper.toFineTuples(jedis.zrangeWithScores(category_sorted_set, start, stop));
    }

    @Override
    public Set<FineTuple> zrevrangeWithScores(byte[] category_sorted_set, long start, long stop) {
        return JedisStoreHelper.toFineTuples(jedis.zrevrangeWithScores(category_sorted_set, start, stop));
    }

    @Override
    public Long zcard(byte[] category_sorted_set) {
        return jedis.zcard(category_sorted_set);
    }

    @Override
    public Double zscore(byte[] key, byte[] member) {
        return jedis.zscore(key, member);
    }

    @Override
    public List<byte[]> sort(byte[] category_set_hash) {
        return jedis.sort(category_set_hash);
    }

    @Override
    public List<byte[]> sort(byte[] category_set_hash, FineSortingParams sortingParams) {
        // A null FineSortingParams becomes a default SortingParams, which gives the plain SORT
        // behaviour. A conversion failure arrives as IllegalArgumentException.
        return jedis.sort(category_set_hash, JedisStoreHelper.toSortingParams(sortingParams));
    }

    @Override
    public Long zcount(byte[] category_sorted_set, double minScore, double maxScore) {
        return jedis.zcount(category_sorted_set, minScore, maxScore);
    }

    @Override
    public Long zcount(byte[] category_sorted_set, byte[] minScore, byte[] maxScore) {
        // The byte bounds carry Redis range syntax that doubles cannot, such as "(" for an
        // exclusive bound or "-inf" and "+inf".
        return jedis.zcount(category_sorted_set, minScore, maxScore);
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, double min, double max) {
        return jedis.zrangeByScore(category_sorted_set, min, max);
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max) {
        return jedis.zrangeByScore(category_sorted_set, min, max);
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, double max, double min) {
        // The reverse forms take max before min, the opposite order to zrangeByScore.
        return jedis.zrevrangeByScore(category_sorted_set, max, min);
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, double min, double max, int offset, int count) {
        // offset and count become the LIMIT clause, applied after the score filter.
        return jedis.zrangeByScore(category_sorted_set, min, max, offset, count);
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, byte[] max, byte[] min) {
        return jedis.zrevrangeByScore(category_sorted_set, max, min);
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max, int offset, int count) {
        return jedis.zrangeByScore(category_sorted_set, min, max, offset, count);
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, double max, double min, int offset, int count) {
        return jedis.zrevrangeByScore(category_sorted_set, max, min, offset, count);
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, double min, double max) {
        return JedisStoreHelper.toFineTuples(jedis.zrangeByScoreWithScores(category_sorted_set, min, max));
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, double max, double min) {
        return JedisStoreHelper.toFineTuples(jedis.zrevrangeByScoreWithScores(category_sorted_set, max, min));
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, double min, double max, int offset, int count) {
        return JedisStoreHelper.toFineTuples(jedis.zrangeByScoreWithScores(category_sorted_set, min, max, offset, count));
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, byte[] max, byte[] min, int offset, int count) {
        return jedis.zrevrangeByScore(category_sorted_set, max, min, offset, count);
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, byte[] min, byte[] max) {
        return JedisStoreHelper.toFineTuples(jedis.zrangeByScoreWithScores(category_sorted_set, min, max));
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, byte[] max, byte[] min) {
        return JedisStoreHelper.toFineTuples(jedis.zrevrangeByScoreWithScores(category_sorted_set, max, min));
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, byte[] min, byte[] max, int offset, int count) {
        return JedisStoreHelper.toFineTuples(jedis.zrangeByScoreWithScores(category_sorted_set, min, max, offset, count));
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, double max, double min, int offset, int count) {
        return JedisStoreHelper.toFineTuples(jedis.zrevrangeByScoreWithScores(category_sorted_set, max, min, offset, count));
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, byte[] max, byte[] min, int offset, int count) {
        return JedisStoreHelper.toFineTuples(jedis.zrevrangeByScoreWithScores(category_sorted_set, max, min, offset, count));
    }

    @Override
    public Long zremrangeByRank(byte[] category_sorted_set, long start, long end) {
        return jedis.zremrangeByRank(category_sorted_set, start, end);
    }

    @Override
    public Long zremrangeByScore(byte[] category_sorted_set, double min, double max) {
        return jedis.zremrangeByScore(category_sorted_set, min, max);
    }

    @Override
    public Long zremrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max) {
        return jedis.zremrangeByScore(category_sorted_set, min, max);
    }

    @Override
    public Long linsert(byte[] category_hash, FineListPosition where, byte[] pivot, byte[] pri_key) {
        // The position is mapped by enum constant name, so FineListPosition's constants must share
        // names with Jedis's ListPosition. A name with no match makes valueOf throw
        // IllegalArgumentException, and a null where throws NullPointerException.
        return jedis.linsert(category_hash, ListPosition.valueOf(where.name()), pivot, pri_key);
    }

    @Override
    public Long lpushx(byte[] key, byte[]... values) {
        return jedis.lpushx(key, values);
    }

    @Override
    public Long rpushx(byte[] key, byte[]... values) {
        return jedis.rpushx(key, values);
    }

    @Override
    public Long del(byte[] key) {
        return jedis.del(key);
    }

    @Override
    public Long del(String key) {
        return jedis.del(key);
    }

    @Override
    public Long unlink(byte[] key) {
        // In Redis UNLINK removes the key at once but frees its memory in the background, unlike
        // del.
        return jedis.unlink(key);
    }

    @Override
    public byte[] echo(byte[] value) {
        return jedis.echo(value);
    }

    @Override
    public FineScanResult<String> scan(String cursor) {
        // Passes an empty FineScanParams rather than null, so the scan converter is still used
        // instead of the null default.
        return scan(cursor, new FineScanParams());
    }

    @Override
    public FineScanResult<String> scan(String cursor, FineScanParams params) {
        // Reads one page only. The caller keeps passing back the returned cursor until it comes
        // back to the start pointer.
        ScanResult<String> result = jedis.scan(cursor, JedisStoreHelper.toScanParams(params));
        return new FineScanResult<String>(result.getCursor(), result.getResult());
    }

    @Override
    public FineScanResult<String> scan(FineScanParams params) {
        // Blocks until every page has been read and holds all the keys in memory at once.
        return JedisStoreHelper.scanAll(this, params);
    }

    @Override
    public FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor) {
        return hscan(key, cursor, new FineScanParams());
    }

    @Override
    public FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor, FineScanParams params) {
        ScanResult<Map.Entry<byte[], byte[]>> result = jedis.hscan(key, cursor, JedisStoreHelper.toScanParams(params));
        // The cursor is returned as bytes to match the byte-array cursor that was passed in.
        return new FineScanResult<Map.Entry<byte[], byte[]>>(result.getCursorAsBytes(), result.getResult());
    }

    @Override
    public FineScanResult<byte[]> sscan(byte[] key, byte[] cursor) {
        return sscan(key, cursor, new FineScanParams());
    }

    @Override
    public FineScanResult<byte[]> sscan(byte[] key, byte[] cursor, FineScanParams params) {
        ScanResult<byte[]> result = jedis.sscan(key, cursor, JedisStoreHelper.toScanParams(params));
        return new FineScanResult<byte[]>(result.getCursorAsBytes(), result.getResult());
    }

    @Override
    public FineScanResult<FineTuple> zscan(byte[] key, byte[] cursor) {
        return zscan(key, cursor, new FineScanParams());
    }

    @Override
    public <T> FineScanResult<T> zscan(byte[] key, byte[] cursor, FineScanParams params) {
        ScanResult<Tuple> result = jedis.zscan(key, cursor, JedisStoreHelper.toScanParams(params));
        // Copying the converted set into a list keeps the reply order. The elements are FineTuple
        // whatever T the caller chooses.
        List<FineTuple> tuples = new ArrayList<FineTuple>(JedisStoreHelper.toFineTuples(result.getResult()));
        return new FineScanResult(result.getCursorAsBytes(), tuples);
    }

    @Override
    public Object eval(String script, int keyCount, String... params) {
        return jedis.eval(script, keyCount, params);
    }

    @Override
    public Object eval(String script, List<String> keys, List<String> args) {
        return jedis.eval(script, keys, args);
    }

    @Override
    public Object eval(byte[] script, byte[] keyCount, byte[]... params) {
        // In this overload the key count itself is passed as bytes.
        return jedis.eval(script, keyCount, params);
    }

    @Override
    public Object eval(byte[] script, int keyCount, byte[]... params) {
        return jedis.eval(script, keyCount, params);
    }

    @Override
    public Object eval(byte[] script, List<byte[]> keys, List<byte[]> args) {
        return jedis.eval(script, keys, args);
    }

    @Override
    public List<String> info() {
        // A single server gives one INFO reply, which is wrapped in a one-element list to fit the
        // List return type.
        return Collections.singletonList(jedis.info());
    }

    @Override
    public List<String> info(String section) {
        return Collections.singletonList(jedis.info(section));
    }

    @Override
    public Long publish(String room, String msg) {
        // The Redis reply is the number of subscribers that received the message.
        return jedis.publish(room, msg);
    }

    @Override
    public void subscribe(FinePubSub sub, String... rooms) {
        // Registering before the blocking subscribe lets unsubscribe, called on another thread,
        // find this listener while this thread waits. Registering a channel already held by
        // another listener replaces that listener.
        JedisStoreHelper.PubSubRegistry.register(sub, rooms);
        try {
            // Jedis subscribe blocks this thread until the listener has unsubscribed from every
            // channel or the connection fails.
            jedis.subscribe(sub, rooms);
        } finally {
            // The finally clears every registry entry for this listener, whether subscribe
            // returned normally or threw.
            JedisStoreHelper.PubSubRegistry.unregister(sub);
        }
    }

    @Override
    public void unsubscribe(String... rooms) {
        // Channels with no registered listener, or whose listener is no longer subscribed, are
        // skipped without error.
        JedisStoreHelper.PubSubRegistry.unsubscribe(rooms);
    }


    /**
     * Redis 事务
     */
    private static class JedisTransaction implements FineStoreTransaction {

        /**
         * The Jedis transaction opened by multi. Commands sent through it are only queued until
         * exec.
         */
        private final Transaction transaction;

        JedisTransaction(Transaction transaction) {
            this.transaction = transaction;
        }

        @Override
        public void hset(byte[] key, byte[] field, byte[] value) {
            // Jedis hands back a Response for each queued command. These methods drop it, so
            // replies are only available from exec.
            transaction.hset(key, field, value);
        }

        @Override
        public void hset(String key, String field, String value) {
            transaction.hset(key, field, value);
        }

        @Override
        public void hdel(String key, String field) {
            transaction.hdel(key, field);
        }

        @Override
        public void hdel(byte[] key, byte[] field) {
            transaction.hdel(key, field);
        }

        @Override
        public void srem(String key, String aud) {
            transaction.srem(key, aud);
        }

        @Override
        public void del(String key) {
            transaction.del(key);
        }

        @Override
        public void del(byte[] key) {
            transaction.del(key);
        }

        @Override
        public void sadd(String key, String aud) {
            transaction.sadd(key, aud);
        }

        @Override
        public List<Object> exec() {
            // Runs the queued commands together and returns their replies in the order the
            // commands were queued.
            return transaction.exec();
        }
    }
}
