/*
 * Declares the server commands as plain Java calls, named after the Redis commands they map to.
 * Most are keyed by byte arrays so serialized values can be stored directly, and a few have String
 * overloads. Options, scan results and scored members travel in the project's own Fine* types, so
 * callers never touch client classes. Besides single commands there is a queued transaction from
 * multi, cursor scans, scripts, per-server info and publish/subscribe.
 */
package com.fr.store.impl.accessor.api;

import com.fr.collections.cluster.params.FineListPosition;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.cluster.params.FineSetParams;
import com.fr.collections.cluster.params.FineSortingParams;
import com.fr.collections.cluster.params.FineTuple;
import com.fr.collections.cluster.pubsub.FinePubSub;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 状态服务器的命令
 * The Redis commands the state store and the cluster collections use, over a single server or a
 * cluster. A store handed out by a pool is given back with {@link #close()}.
 */
public interface FineStore {

    /**
     * Returns a primitive long count of fields, unlike the Long returned by the byte-array hlen.
     * The cluster store turns a null reply into 0 here.
     */
    long hlen(String key);

    Set<String> smembers(String pri);

    String hget(String category_hash, String id);

    byte[] hget(byte[] category_hash, byte[] field);

    Map<String, String> hgetAll(String key);

    Map<byte[], byte[]> hgetAll(byte[] key);

    /**
     * The reply is 1 when the key was absent and has now been set, and 0 when it already existed
     * and was left unchanged.
     */
    Long setnx(byte[] lock_hash, byte[] value);

    /**
     * Queues hash, set and delete commands that only run when exec is called on the returned
     * transaction. On a cluster they run one by one, not as one atomic step.
     */
    FineStoreTransaction multi();

    /**
     * Gives the store back to whatever handed it out. In the cluster store this does nothing,
     * because there is nothing to return.
     */
    void close();

    String set(byte[] key, byte[] value);

    /**
     * The options are carried by FineSetParams, and the implementation converts them to the
     * client's own set parameters.
     */
    String set(byte[] key, byte[] value, FineSetParams fineSetParams);

    byte[] get(byte[] key);

    Boolean exists(byte[] key);

    /**
     * The varargs form answers how many of the given keys exist, not whether all do. A key given
     * twice is counted twice.
     */
    Long exists(String... key);

    Boolean exists(String key);

    Boolean hexists(String category_hash, String id);

    Long persist(byte[] key);

    String type(byte[] key);

    byte[] dump(byte[] key);

    /**
     * ttl is in milliseconds, as for Redis RESTORE, and 0 means no expiry. The value bytes are
     * expected to come from dump.
     */
    String restore(byte[] key, int ttl, byte[] serializedValue);

    /**
     * Takes seconds, as setex does. The p-prefixed forms take milliseconds, and the At forms take
     * an absolute Unix time instead of a span.
     */
    Long expire(byte[] pri_key_hash, int seconds);

    Long pexpire(byte[] key, long milliseconds);

    Long expireAt(byte[] pri_key_hash, long unixTime);

    Long pexpireAt(byte[] key, long millisecondsTimestamp);

    /**
     * Redis replies -2 for a key that does not exist and -1 for a key without expiry. pttl gives
     * the same answers in milliseconds.
     */
    Long ttl(byte[] key);

    Long pttl(byte[] key);

    Long setrange(byte[] key, long offset, byte[] value);

    byte[] getrange(byte[] key, long startOffset, long endOffset);

    byte[] getSet(byte[] key, byte[] value);

    String setex(byte[] key, int seconds, byte[] value);

    String psetex(byte[] key, long milliseconds, byte[] value);

    Long decr(byte[] key);

    Long incrBy(byte[] key, long increment);

    Double incrByFloat(byte[] key, double increment);

    Long incr(byte[] key);

    Long append(byte[] key, byte[] value);

    byte[] substr(byte[] key, int start, int end);

    Long hset(byte[] key, byte[] field, byte[] value);

    Long hset(byte[] category_hash, Map<byte[], byte[]> metaHash);

    Long hsetnx(byte[] category_hash, byte[] key_pri_hash, byte[] value_e);

    String hmset(byte[] category_hash, Map<byte[], byte[]> metaHash);

    List<byte[]> hmget(byte[] category_hash, byte[]... fields);

    Long hincrBy(byte[] category_hash, byte[] field, long value);

    Double hincrByFloat(byte[] key, byte[] field, double increment);

    Boolean hexists(byte[] category_hash, byte[] key_pri_hash);

    Long hdel(byte[] category_hash, byte[]... fields);

    Long hlen(byte[] category_hash);

    Set<byte[]> hkeys(byte[] category_hash);

    Collection<byte[]> hvals(byte[] category_hash);

    Long rpush(byte[] key, byte[]... values);

    Long lpush(byte[] key, byte[]... values);

    Long llen(byte[] key);

    /**
     * start and stop are inclusive and may be negative to count from the end, so 0 and -1 return
     * the whole list.
     */
    List<byte[]> lrange(byte[] category_list, long start, long stop);

    String ltrim(byte[] key, long start, long stop);

    byte[] lindex(byte[] category_list, long index);

    String lset(byte[] category_list, long index, byte[] id);

    byte[] lpop(byte[] key);

    byte[] rpop(byte[] category_list);

    Long sadd(byte[] category_set_hash, byte[]... value);

    Set<byte[]> smembers(byte[] category_set_hash);

    /**
     * A positive count removes that many matches starting from the head, and a negative count
     * removes them starting from the tail. A count of 0 removes every match.
     */
    Long lrem(byte[] key, long count, byte[] value);

    Long srem(byte[] category_set_hash, byte[]... value);

    byte[] spop(byte[] category_set_hash);

    Set<byte[]> spop(byte[] category_set_hash, long count);

    Long scard(byte[] category_set_hash);

    Boolean sismember(byte[] category_set_hash, byte[] member);

    byte[] srandmember(byte[] category_set_hash);

    /**
     * A negative count may return the same member more than once. A positive count returns
     * distinct members, at most the size of the set.
     */
    List<byte[]> srandmember(byte[] category_set_hash, int count);

    Long strlen(byte[] key);

    Long zadd(byte[] key, double score, byte[] member);

    Long zadd(byte[] category_sorted_set, Map<byte[], Double> metaHash);

    Set<byte[]> zrange(byte[] category_sorted_set, long start, long stop);

    Long zrem(byte[] category_sorted_set, byte[]... value);

    Double zincrby(byte[] category_sorted_set, double increment, byte[] key_pri_hash);

    Long zrank(byte[] category_sorted_set, byte[] key_pri_hash);

    Long zrevrank(byte[] category_sorted_set, byte[] key_pri_hash);

    Set<byte[]> zrevrange(byte[] category_sorted_set, long start, long stop);

    Set<FineTuple> zrangeWithScores(byte[] category_sorted_set, long start, long stop);

    Set<FineTuple> zrevrangeWithScores(byte[] category_sorted_set, long start, long stop);

    Long zcard(byte[] category_sorted_set);

    Double zscore(byte[] key, byte[] member);

    List<byte[]> sort(byte[] category_set_hash);

    List<byte[]> sort(byte[] category_set_hash, FineSortingParams sortingParams);

    Long zcount(byte[] category_sorted_set, double minScore, double maxScore);

    Long zcount(byte[] category_sorted_set, byte[] minScore, byte[] maxScore);

    Set<byte[]> zrangeByScore(byte[] category_sorted_set, double min, double max);

    Set<byte[]> zrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max);

    /**
     * Reverse score ranges take max before min, the opposite of the forward forms.
     */
    Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, double max, double min);

    Set<byte[]> zrangeByScore(byte[] category_sorted_set, double min, double max, int offset, int count);

    Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, byte[] max, byte[] min);

    Set<byte[]> zrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max, int offset, int count);

    Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, double max, double min, int offset, int count);

    Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, double min, double max);

    Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, double max, double min);

    Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, double min, double max, int offset, int count);

    Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, byte[] max, byte[] min, int offset, int count);

    Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, byte[] min, byte[] max);

    Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, byte[] max, byte[] min);

    Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, byte[] min, byte[] max, int offset, int count);

    Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, double max, double min, int offset, int count);

    Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, byte[] max, byte[] min, int offset, int count);

    Long zremrangeByRank(byte[] category_sorted_set, long start, long end);

    Long zremrangeByScore(byte[] category_sorted_set, double min, double max);

    Long zremrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max);

    Long linsert(byte[] category_hash, FineListPosition where, byte[] pivot, byte[] pri_key);

    Long lpushx(byte[] key, byte[]... values);

    Long rpushx(byte[] key, byte[]... values);

    Long del(byte[] key);

    Long del(String key);

    Long unlink(byte[] key);

    byte[] echo(byte[] value);

    /**
     * Returns one page. Pass the cursor each reply returns back in, starting from "0"; a returned
     * cursor of "0" ends the walk.
     */
    FineScanResult<String> scan(String cursor);

    FineScanResult<String> scan(String cursor, FineScanParams params);

    /**
     * This form takes no cursor. The whole walk happens inside the call and one combined result
     * comes back; the cluster store does this through its helper.
     */
    FineScanResult<String> scan(FineScanParams params);

    FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor);

    FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor, FineScanParams params);

    FineScanResult<byte[]> sscan(byte[] key, byte[] cursor);

    FineScanResult<byte[]> sscan(byte[] key, byte[] cursor, FineScanParams params);

    FineScanResult<FineTuple> zscan(byte[] key, byte[] cursor);

    <T> FineScanResult<T> zscan(byte[] key, byte[] cursor, FineScanParams params);

    /**
     * The first keyCount params are keys and the rest are script arguments, as for Redis EVAL. On
     * a cluster, all keys must hash to one slot.
     */
    Object eval(String script, int keyCount, String... params);

    Object eval(String script, List<String> keys, List<String> args);

    Object eval(byte[] script, byte[] keyCount, byte[]... params);

    Object eval(byte[] script, int keyCount, byte[]... params);

    Object eval(byte[] script, List<byte[]> keys, List<byte[]> args);

    /**
     * Returns one info text per server. The cluster store returns one per node it could reach.
     */
    List<String> info();

    List<String> info(String section);

    Long publish(String room, String msg);

    /**
     * In the cluster store this blocks the calling thread until the listener's rooms are
     * unsubscribed, as the Jedis subscribe does.
     */
    void subscribe(FinePubSub sub, String... rooms);

    /**
     * Takes only room names, so the implementation has to find the active listener itself. The
     * cluster store keeps the listener in a registry for this.
     */
    void unsubscribe(String... rooms);

}
