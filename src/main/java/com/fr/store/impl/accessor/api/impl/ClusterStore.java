/*
 * Maps the store commands onto one JedisCluster client. Most methods pass their arguments straight
 * through. Others convert set, sort and scan parameters, scored tuples and scan results between
 * the project's Fine* types and Jedis types through JedisStoreHelper. Node-wide work is done by
 * hand: info asks each node's own pool in turn, and subscribe keeps the listener in a registry so
 * a later unsubscribe can reach it. The client is shared by every caller, and destroy is the only
 * method here that closes it.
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
import com.fr.log.FineLoggerFactory;
import com.fr.third.redis.clients.jedis.Jedis;
import com.fr.third.redis.clients.jedis.JedisCluster;
import com.fr.third.redis.clients.jedis.JedisPool;
import com.fr.third.redis.clients.jedis.ListPosition;
import com.fr.third.redis.clients.jedis.ScanParams;
import com.fr.third.redis.clients.jedis.ScanResult;
import com.fr.third.redis.clients.jedis.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Redis 集群上的命令
 * Every command borrows a connection of the node owning the key and returns it at once, so
 * {@link #close()} has nothing to give back and one store serves every caller. A cluster has no
 * multi-key transaction: {@link #multi()} queues the commands and runs them one by one on exec.
 */
public class ClusterStore extends FineStoreAdapter {

    /**
     * The single client every command goes through; it routes each key to the node that owns it.
     * It is set once in the constructor and never replaced.
     */
    private final JedisCluster cluster;

    public ClusterStore(JedisCluster cluster) {
        this.cluster = cluster;
    }

    /**
     * 关闭集群连接
     */
    public void destroy() {
        // Closes the client and its node pools. close leaves the client open, so this is the only
        // way the connections get released.
        cluster.close();
    }

    @Override
    public long hlen(String key) {
        // The client returns a boxed Long. Mapping null to 0 keeps the unboxing into the primitive
        // long from throwing a NullPointerException.
        Long len = cluster.hlen(key);
        return len == null ? 0L : len;
    }

    @Override
    public Set<String> smembers(String pri) {
        return cluster.smembers(pri);
    }

    @Override
    public String hget(String category_hash, String id) {
        return cluster.hget(category_hash, id);
    }

    @Override
    public byte[] hget(byte[] category_hash, byte[] field) {
        return cluster.hget(category_hash, field);
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        return cluster.hgetAll(key);
    }

    @Override
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        return cluster.hgetAll(key);
    }

    @Override
    public Long setnx(byte[] lock_hash, byte[] value) {
        // Returns 1 when the key was written and 0 when it already existed, in which case the old
        // value stays.
        return cluster.setnx(lock_hash, value);
    }

    @Override
    public FineStoreTransaction multi() {
        // Each call gets a fresh queue bound to this store. Nothing is sent until exec, and queues
        // from other callers never mix.
        return new SequentialTransaction(this);
    }

    @Override
    public void close() {
        // 集群连接按命令借还，这里没有要归还的连接
    }

    @Override
    public String set(byte[] key, byte[] value) {
        return cluster.set(key, value);
    }

    @Override
    public String set(byte[] key, byte[] value, FineSetParams fineSetParams) {
        // The helper converts FineSetParams to the client's set parameters before the call.
        return cluster.set(key, value, JedisStoreHelper.toSetParams(fineSetParams));
    }

    @Override
    public byte[] get(byte[] key) {
        return cluster.get(key);
    }

    @Override
    public Boolean exists(byte[] key) {
        return cluster.exists(key);
    }

    @Override
    public Long exists(String... key) {
        // Redis Cluster runs a multi-key command only when all keys hash to one slot. Keys spread
        // over different slots make the call fail instead of being counted.
        return cluster.exists(key);
    }

    @Override
    public Boolean exists(String key) {
        return cluster.exists(key);
    }

    @Override
    public Boolean hexists(String category_hash, String id) {
        return cluster.hexists(category_hash, id);
    }

    @Override
    public Long persist(byte[] key) {
        return cluster.persist(key);
    }

    @Override
    public String type(byte[] key) {
        return cluster.type(key);
    }

    @Override
    public byte[] dump(byte[] key) {
        return cluster.dump(key);
    }

    @Override
    public String restore(byte[] key, int ttl, byte[] serializedValue) {
        // ttl is in milliseconds, with 0 for no expiry. Redis refuses the restore if the key
        // already exists.
        return cluster.restore(key, ttl, serializedValue);
    }

    @Override
    public Long expire(byte[] pri_key_hash, int seconds) {
        // Takes seconds. pexpire takes milliseconds; expireAt and pexpireAt take an absolute Unix
        // time in seconds and milliseconds respectively.
        return cluster.expire(pri_key_hash, seconds);
    }

    @Override
    public Long pexpire(byte[] key, long milliseconds) {
        return cluster.pexpire(key, milliseconds);
    }

    @Override
    public Long expireAt(byte[] pri_key_hash, long unixTime) {
        return cluster.expireAt(pri_key_hash, unixTime);
    }

    @Override
    public Long pexpireAt(byte[] key, long millisecondsTimestamp) {
        return cluster.pexpireAt(key, millisecondsTimestamp);
    }

    @Override
    public Long ttl(byte[] key) {
        // Returns -2 when the key does not exist and -1 when it has no expiry; otherwise the
        // remaining seconds.
        return cluster.ttl(key);
    }

    @Override
    public Long pttl(byte[] key) {
        return cluster.pttl(key);
    }

    @Override
    public Long setrange(byte[] key, long offset, byte[] value) {
        return cluster.setrange(key, offset, value);
    }

    @Override
    public byte[] getrange(byte[] key, long startOffset, long endOffset) {
        // Both offsets are inclusive and may be negative to count from the end of the value.
        return cluster.getrange(key, startOffset, endOffset);
    }

    @Override
    public byte[] getSet(byte[] key, byte[] value) {
        // Stores the new value and returns the old one, or null if the key did not exist before.
        return cluster.getSet(key, value);
    }

    @Override
    public String setex(byte[] key, int seconds, byte[] value) {
        return cluster.setex(key, seconds, value);
    }

    @Override
    public String psetex(byte[] key, long milliseconds, byte[] value) {
        return cluster.psetex(key, milliseconds, value);
    }

    @Override
    public Long decr(byte[] key) {
        return cluster.decr(key);
    }

    @Override
    public Long incrBy(byte[] key, long increment) {
        return cluster.incrBy(key, increment);
    }

    @Override
    public Double incrByFloat(byte[] key, double increment) {
        return cluster.incrByFloat(key, increment);
    }

    @Override
    public Long incr(byte[] key) {
        return cluster.incr(key);
    }

    @Override
    public Long append(byte[] key, byte[] value) {
        return cluster.append(key, value);
    }

    /**
     * An older form of getrange, with the same inclusive offsets.
     */
    @Override
    public byte[] substr(byte[] key, int start, int end) {
        return cluster.substr(key, start, end);
    }

    @Override
    public Long hset(byte[] key, byte[] field, byte[] value) {
        return cluster.hset(key, field, value);
    }

    @Override
    public Long hset(byte[] category_hash, Map<byte[], byte[]> metaHash) {
        // The map form returns how many fields were newly created; fields that were overwritten
        // are not counted.
        return cluster.hset(category_hash, metaHash);
    }

    @Override
    public Long hsetnx(byte[] category_hash, byte[] key_pri_hash, byte[] value_e) {
        // Writes the field only when it is absent. Returns 1 when written, and 0 when the existing
        // value was kept.
        return cluster.hsetnx(category_hash, key_pri_hash, value_e);
    }

    @Override
    public String hmset(byte[] category_hash, Map<byte[], byte[]> metaHash) {
        // Unlike hset, this replies with a status string rather than a count.
        return cluster.hmset(category_hash, metaHash);
    }

    @Override
    public List<byte[]> hmget(byte[] category_hash, byte[]... fields) {
        return cluster.hmget(category_hash, fields);
    }

    @Override
    public Long hincrBy(byte[] category_hash, byte[] field, long value) {
        return cluster.hincrBy(category_hash, field, value);
    }

    @Override
    public Double hincrByFloat(byte[] key, byte[] field, double increment) {
        return cluster.hincrByFloat(key, field, increment);
    }

    @Override
    public Boolean hexists(byte[] category_hash, byte[] key_pri_hash) {
        return cluster.hexists(category_hash, key_pri_hash);
    }

    @Override
    public Long hdel(byte[] category_hash, byte[]... fields) {
        // Returns how many of the given fields existed and were removed; names that were not
        // present are ignored.
        return cluster.hdel(category_hash, fields);
    }

    @Override
    public Long hlen(byte[] category_hash) {
        return cluster.hlen(category_hash);
    }

    @Override
    public Set<byte[]> hkeys(byte[] category_hash) {
        return cluster.hkeys(category_hash);
    }

    @Override
    public Collection<byte[]> hvals(byte[] category_hash) {
        return cluster.hvals(category_hash);
    }

    @Override
    public Long rpush(byte[] key, byte[]... values) {
        return cluster.rpush(key, values);
    }

    @Override
    public Long lpush(byte[] key, byte[]... values) {
        return cluster.lpush(key, values);
    }

    @Override
    public Long llen(byte[] key) {
        return cluster.llen(key);
    }

    @Override
    public List<byte[]> lrange(byte[] category_list, long start, long stop) {
        // start and stop are inclusive and may be negative, so 0 to -1 reads the whole list.
        return cluster.lrange(category_list, start, stop);
    }

    @Override
    public String ltrim(byte[] key, long start, long stop) {
        return cluster.ltrim(key, start, stop);
    }

    @Override
    public byte[] lindex(byte[] category_list, long index) {
        return cluster.lindex(category_list, index);
    }

    @Override
    public String lset(byte[] category_list, long index, byte[] id) {
        // An index outside the list makes the server reply with an error, which the client raises
        // as an exception.
        return cluster.lset(category_list, index, id);
    }

    @Override
    public byte[] lpop(byte[] key) {
        return cluster.lpop(key);
    }

    @Override
    public byte[] rpop(byte[] category_list) {
        return cluster.rpop(category_list);
    }

    @Override
    public Long sadd(byte[] category_set_hash, byte[]... value) {
        return cluster.sadd(category_set_hash, value);
    }

    @Override
    public Set<byte[]> smembers(byte[] category_set_hash) {
        return cluster.smembers(category_set_hash);
    }

    @Override
    public Long lrem(byte[] key, long count, byte[] value) {
        // A positive count removes matches from the head, a negative count from the tail, and 0
        // removes all matches.
        return cluster.lrem(key, count, value);
    }

    @Override
    public Long srem(byte[] category_set_hash, byte[]... value) {
        return cluster.srem(category_set_hash, value);
    }

    @Override
    public byte[] spop(byte[] category_set_hash) {
        return cluster.spop(category_set_hash);
    }

    @Override
    public Set<byte[]> spop(byte[] category_set_hash, long count) {
        // Removes and returns up to count random members; the result is smaller when the set holds
        // fewer.
        return cluster.spop(category_set_hash, count);
    }

    @Override
    public Long scard(byte[] category_set_hash) {
        return cluster.scard(category_set_hash);
    }

    @Override
    public Boolean sismember(byte[] category_set_hash, byte[] member) {
        return cluster.sismember(category_set_hash, member);
    }

    @Override
    public byte[] srandmember(byte[] category_set_hash) {
        return cluster.srandmember(category_set_hash);
    }

    @Override
    public List<byte[]> srandmember(byte[] category_set_hash, int count) {
        // A negative count may repeat members in the result; a positive one never does.
        return cluster.srandmember(category_set_hash, count);
    }

    @Override
    public Long strlen(byte[] key) {
        return cluster.strlen(key);
    }

    @Override
    public Long zadd(byte[] key, double score, byte[] member) {
        return cluster.zadd(key, score, member);
    }

    @Override
    public Long zadd(byte[] category_sorted_set, Map<byte[], Double> metaHash) {
        return cluster.zadd(category_sorted_set, metaHash);
    }

    @Override
    public Set<byte[]> zrange(byte[] category_sorted_set, long start, long stop) {
        return cluster.zrange(category_sorted_set, start, stop);
    }

    @Override
    public Long zrem(byte[] category_sorted_set, byte[]... value) {
        return cluster.zrem(category_sorted_set, value);
    }

    @Override
    public Double zincrby(byte[] category_sorted_set, double increment, byte[] key_pri_hash) {
        return cluster.zincrby(category_sorted_set, increment, key_pri_hash);
    }

    @Override
    public Long zrank(byte[] category_sorted_set, byte[] key_pri_hash) {
        return cluster.zrank(category_sorted_set, key_pri_hash);
    }

    @Override
    public Long zrevrank(byte[] category_sorted_set, byte[] key_pri_hash) {
        return cluster.zrevrank(category_sorted_set, key_pri_hash);
    }

    @Override
    public Set<byte[]> zrevrange(byte[] category_sorted_set, long start, long stop) {
        return cluster.zrevrange(category_sorted_set, start, stop);
    }

    @Override
    public Set<FineTuple> zrangeWithScores(byte[] category_sorted_set, long start, long stop) {
        // The helper turns Jedis tuples into FineTuple so callers never see client types. Every
        // WithScores method below converts its result the same way.
        return JedisStoreHelper.toFineTuples(cluster.zrangeWithScores(category_sorted_set, start, stop));
    }

    @Override
    public Set<FineTuple> zrevrangeWithScores(byte[] category_sorted_set, long start, long stop) {
        return JedisStoreHelper.toFineTuples(cluster.zrevrangeWithScores(category_sorted_set, start, stop));
    }

    @Override
    public Long zcard(byte[] category_sorted_set) {
        return cluster.zcard(category_sorted_set);
    }

    @Override
    public Double zscore(byte[] key, byte[] member) {
        return cluster.zscore(key, member);
    }

    @Override
    public List<byte[]> sort(byte[] category_set_hash) {
        // Sorts numerically by default. Members that are not numbers make the server reply with an
        // error unless alphabetic order is asked for.
        return cluster.sort(category_set_hash);
    }

    @Override
    public List<byte[]> sort(byte[] category_set_hash, FineSortingParams sortingParams) {
        // The helper converts FineSortingParams into the client's sorting parameters.
        return cluster.sort(category_set_hash, JedisStoreHelper.toSortingParams(sortingParams));
    }

    @Override
    public Long zcount(byte[] category_sorted_set, double minScore, double maxScore) {
        return cluster.zcount(category_sorted_set, minScore, maxScore);
    }

    @Override
    public Long zcount(byte[] category_sorted_set, byte[] minScore, byte[] maxScore) {
        return cluster.zcount(category_sorted_set, minScore, maxScore);
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, double min, double max) {
        return cluster.zrangeByScore(category_sorted_set, min, max);
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max) {
        return cluster.zrangeByScore(category_sorted_set, min, max);
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, double max, double min) {
        // max comes before min, the reverse of zrangeByScore.
        return cluster.zrevrangeByScore(category_sorted_set, max, min);
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, double min, double max, int offset, int count) {
        // offset and count page through the members after score filtering, as LIMIT does.
        return cluster.zrangeByScore(category_sorted_set, min, max, offset, count);
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, byte[] max, byte[] min) {
        return cluster.zrevrangeByScore(category_sorted_set, max, min);
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max, int offset, int count) {
        return cluster.zrangeByScore(category_sorted_set, min, max, offset, count);
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, double max, double min, int offset, int count) {
        return cluster.zrevrangeByScore(category_sorted_set, max, min, offset, count);
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, double min, double max) {
        return JedisStoreHelper.toFineTuples(cluster.zrangeByScoreWithScores(category_sorted_set, min, max));
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, double max, double min) {
        return JedisStoreHelper.toFineTuples(cluster.zrevrangeByScoreWithScores(category_sorted_set, max, min));
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, double min, double max, int offset, int count) {
        return JedisStoreHelper.toFineTuples(cluster.zrangeByScoreWithScores(category_sorted_set, min, max, offset, count));
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, byte[] max, byte[] min, int offset, int count) {
        return cluster.zrevrangeByScore(category_sorted_set, max, min, offset, count);
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, byte[] min, byte[] max) {
        return JedisStoreHelper.toFineTuples(cluster.zrangeByScoreWithScores(category_sorted_set, min, max));
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, byte[] max, byte[] min) {
        return JedisStoreHelper.toFineTuples(cluster.zrevrangeByScoreWithScores(category_sorted_set, max, min));
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, byte[] min, byte[] max, int offset, int count) {
        return JedisStoreHelper.toFineTuples(cluster.zrangeByScoreWithScores(category_sorted_set, min, max, offset, count));
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, double max, double min, int offset, int count) {
        return JedisStoreHelper.toFineTuples(cluster.zrevrangeByScoreWithScores(category_sorted_set, max, min, offset, count));
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, byte[] max, byte[] min, int offset, int count) {
        return JedisStoreHelper.toFineTuples(cluster.zrevrangeByScoreWithScores(category_sorted_set, max, min, offset, count));
    }

    @Override
    public Long zremrangeByRank(byte[] category_sorted_set, long start, long end) {
        // Ranks are zero-based and inclusive, and negative ranks count down from the highest
        // score.
        return cluster.zremrangeByRank(category_sorted_set, start, end);
    }

    @Override
    public Long zremrangeByScore(byte[] category_sorted_set, double min, double max) {
        return cluster.zremrangeByScore(category_sorted_set, min, max);
    }

    @Override
    public Long zremrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max) {
        return cluster.zremrangeByScore(category_sorted_set, min, max);
    }

    @Override
    public Long linsert(byte[] category_hash, FineListPosition where, byte[] pivot, byte[] pri_key) {
        // Maps the position by constant name. A FineListPosition whose name has no same-named
        // ListPosition makes valueOf throw IllegalArgumentException, and a null where throws
        // NullPointerException.
        return cluster.linsert(category_hash, ListPosition.valueOf(where.name()), pivot, pri_key);
    }

    @Override
    public Long lpushx(byte[] key, byte[]... values) {
        // Pushes only when the list already exists. Otherwise nothing is created and 0 is
        // returned.
        return cluster.lpushx(key, values);
    }

    @Override
    public Long rpushx(byte[] key, byte[]... values) {
        return cluster.rpushx(key, values);
    }

    @Override
    public Long del(byte[] key) {
        return cluster.del(key);
    }

    @Override
    public Long del(String key) {
        return cluster.del(key);
    }

    @Override
    public Long unlink(byte[] key) {
        // Removes the key like del, but the server frees its memory in the background.
        return cluster.unlink(key);
    }

    @Override
    public byte[] echo(byte[] value) {
        return cluster.echo(value);
    }

    @Override
    public FineScanResult<String> scan(String cursor) {
        // Uses default FineScanParams, which the helper converts like any others.
        return scan(cursor, new FineScanParams());
    }

    @Override
    public FineScanResult<String> scan(String cursor, FineScanParams params) {
        ScanResult<String> result = cluster.scan(cursor, JedisStoreHelper.toScanParams(params));
        // Returns a single page. The caller passes the returned cursor back in until it comes back
        // as "0".
        return new FineScanResult<String>(result.getCursor(), result.getResult());
    }

    @Override
    public FineScanResult<String> scan(FineScanParams params) {
        // all pages come from the node of the pattern's hash tag
        return JedisStoreHelper.scanAll(this, params);
    }

    @Override
    public FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor) {
        return hscan(key, cursor, new FineScanParams());
    }

    @Override
    public FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor, FineScanParams params) {
        ScanResult<Map.Entry<byte[], byte[]>> result = cluster.hscan(key, cursor, JedisStoreHelper.toScanParams(params));
        // The cursor is kept as bytes so it can be passed straight back into this byte-array
        // hscan.
        return new FineScanResult<Map.Entry<byte[], byte[]>>(result.getCursorAsBytes(), result.getResult());
    }

    @Override
    public FineScanResult<byte[]> sscan(byte[] key, byte[] cursor) {
        return sscan(key, cursor, new FineScanParams());
    }

    @Override
    public FineScanResult<byte[]> sscan(byte[] key, byte[] cursor, FineScanParams params) {
        ScanResult<byte[]> result = cluster.sscan(key, cursor, JedisStoreHelper.toScanParams(params));
        return new FineScanResult<byte[]>(result.getCursorAsBytes(), result.getResult());
    }

    @Override
    public FineScanResult<FineTuple> zscan(byte[] key, byte[] cursor) {
        return zscan(key, cursor, new FineScanParams());
    }

    @Override
    public <T> FineScanResult<T> zscan(byte[] key, byte[] cursor, FineScanParams params) {
        // The helper converts the parameters the same way as for the other scans.
        ScanResult<Tuple> result = cluster.zscan(key, cursor, JedisStoreHelper.toScanParams(params));
        // The helper converts the tuples to FineTuple, and they are copied into a list because
        // FineScanResult is built from a list here.
        List<FineTuple> tuples = new ArrayList<FineTuple>(JedisStoreHelper.toFineTuples(result.getResult()));
        // Built as a raw type, so T is never checked: whatever T the caller names, the elements
        // are FineTuple.
        return new FineScanResult(result.getCursorAsBytes(), tuples);
    }

    @Override
    public Object eval(String script, int keyCount, String... params) {
        // Takes the first keyCount params as keys. On a cluster all of those keys must hash to one
        // slot for the script to run.
        return cluster.eval(script, keyCount, params);
    }

    @Override
    public Object eval(String script, List<String> keys, List<String> args) {
        return cluster.eval(script, keys, args);
    }

    @Override
    public Object eval(byte[] script, byte[] keyCount, byte[]... params) {
        return cluster.eval(script, keyCount, params);
    }

    @Override
    public Object eval(byte[] script, int keyCount, byte[]... params) {
        return cluster.eval(script, keyCount, params);
    }

    @Override
    public Object eval(byte[] script, List<byte[]> keys, List<byte[]> args) {
        return cluster.eval(script, keys, args);
    }

    @Override
    public List<String> info() {
        // A null section asks each node for its default info text.
        return infoOfNodes(null);
    }

    @Override
    public List<String> info(String section) {
        return infoOfNodes(section);
    }

    @Override
    public Long publish(String room, String msg) {
        // Redis Cluster spreads a published message to every node, so subscribers connected to any
        // node receive it.
        return cluster.publish(room, msg);
    }

    @Override
    public void subscribe(FinePubSub sub, String... rooms) {
        // The listener is registered before subscribing, because subscribe blocks this thread and
        // unsubscribe, called from another thread, has to find the listener in the registry.
        JedisStoreHelper.PubSubRegistry.register(sub, rooms);
        try {
            cluster.subscribe(sub, rooms);
        } finally {
            // Runs in finally, so a subscription that ends normally or with an error does not
            // leave its listener in the registry.
            JedisStoreHelper.PubSubRegistry.unregister(sub);
        }
    }

    @Override
    public void unsubscribe(String... rooms) {
        // Goes through the registry rather than the client, because the thread that owns the
        // listener is still blocked inside subscribe.
        JedisStoreHelper.PubSubRegistry.unsubscribe(rooms);
    }


    /**
     * Asks every known node through that node's own pool, since info describes one server and the
     * routing client cannot aim one call at all nodes.
     */
    private List<String> infoOfNodes(String section) {
        List<String> infos = new ArrayList<String>();
        for (Map.Entry<String, JedisPool> entry : cluster.getClusterNodes().entrySet()) {
            Jedis jedis = null;
            try {
                // Borrows a connection from this node's pool. When the borrow fails, jedis stays
                // null and the finally block skips close.
                jedis = entry.getValue().getResource();
                infos.add(section == null ? jedis.info() : jedis.info(section));
            } catch (Exception e) {
                // A node that fails is logged by its key and skipped. The list may therefore hold
                // fewer entries than there are nodes, or none at all.
                FineLoggerFactory.getLogger().error("[StateService] Failed to read info of redis node {}.", entry.getKey());
            } finally {
                if (jedis != null) {
                    // Gives the connection back to the node's pool, so repeated info calls do not
                    // drain it.
                    jedis.close();
                }
            }
        }
        return infos;
    }

    /**
     * 依次执行的“事务”：命令先排队，exec 时逐条执行并按顺序返回结果
     */
    private static class SequentialTransaction implements FineStoreTransaction {

        /**
         * The store whose client runs the queued commands when exec is called, not when they are
         * queued.
         */
        private final ClusterStore store;

        /**
         * Holds the commands in call order. exec replays them in that order and then clears the
         * queue.
         */
        private final List<Command> commands = new ArrayList<Command>();

        SequentialTransaction(ClusterStore store) {
            this.store = store;
        }

        @Override
        public void hset(final byte[] key, final byte[] field, final byte[] value) {
            // Each command captures its arguments by reference, so a byte array the caller changes
            // before exec is sent with its new contents.
            commands.add(new Command() {
                @Override
                public Object run(JedisCluster cluster) {
                    return cluster.hset(key, field, value);
                }
            });
        }

        @Override
        public void hset(final String key, final String field, final String value) {
            commands.add(new Command() {
                @Override
                public Object run(JedisCluster cluster) {
                    return cluster.hset(key, field, value);
                }
            });
        }

        @Override
        public void hdel(final String key, final String field) {
            commands.add(new Command() {
                @Override
                public Object run(JedisCluster cluster) {
                    return cluster.hdel(key, field);
                }
            });
        }

        @Override
        public void hdel(final byte[] key, final byte[] field) {
            commands.add(new Command() {
                @Override
                public Object run(JedisCluster cluster) {
                    return cluster.hdel(key, field);
                }
            });
        }

        @Override
        public void srem(final String key, final String aud) {
            commands.add(new Command() {
                @Override
                public Object run(JedisCluster cluster) {
                    return cluster.srem(key, aud);
                }
            });
        }

        @Override
        public void del(final String key) {
            commands.add(new Command() {
                @Override
                public Object run(JedisCluster cluster) {
                    return cluster.del(key);
                }
            });
        }

        @Override
        public void del(final byte[] key) {
            commands.add(new Command() {
                @Override
                public Object run(JedisCluster cluster) {
                    return cluster.del(key);
                }
            });
        }

        @Override
        public void sadd(final String key, final String aud) {
            commands.add(new Command() {
                @Override
                public Object run(JedisCluster cluster) {
                    return cluster.sadd(key, aud);
                }
            });
        }

        @Override
        public List<Object> exec() {
            // Holds one result per command, in queue order, each being the raw reply from the
            // client.
            List<Object> results = new ArrayList<Object>(commands.size());
            for (Command command : commands) {
                // Commands run separately, so other clients can see the first writes before the
                // later ones arrive. A thrown exception leaves the earlier commands applied and
                // skips the remaining ones.
                results.add(command.run(store.cluster));
            }
            // This is reached only after every command has run. If a command threw, the queue
            // still holds all its commands, and a second exec would run them again from the start.
            commands.clear();
            return results;
        }

        /**
         * A single deferred client call. run receives the cluster at exec time, so queuing a
         * command needs no connection.
         */
        private interface Command {
            Object run(JedisCluster cluster);
        }
    }
}
