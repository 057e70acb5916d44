/*
 * Gives each store operation declared here a default that does nothing, so a concrete store
 * extends it and overrides only the commands it backs. The default depends on the return type:
 * boxed results and collections come back as null, byte-array results as a new zero-length array,
 * the primitive hlen as 0, and void methods return at once. No call reaches a server or changes
 * state. A caller that unboxes a null result or iterates a null collection gets a
 * NullPointerException unless the subclass overrides that method.
 */
package com.fr.store.impl.accessor.api.impl;

import com.fr.collections.cluster.params.FineListPosition;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.cluster.params.FineSetParams;
import com.fr.collections.cluster.params.FineSortingParams;
import com.fr.collections.cluster.params.FineTuple;
import com.fr.collections.cluster.pubsub.FinePubSub;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreTransaction;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FineStoreAdapter implements FineStore {
    /**
     * The primitive long return forces 0 rather than null, so without an override an absent hash
     * and an empty one look the same.
     */
    @Override
    public long hlen(String key) {
        return 0;
    }

    /**
     * Returns null, not an empty set, so a for-each over the result throws NullPointerException.
     */
    @Override
    public Set<String> smembers(String pri) {
        return null;
    }

    /**
     * A caller that treats null as a missing field reads this default as a miss.
     */
    @Override
    public String hget(String category_hash, String id) {
        return null;
    }

    /**
     * Returns a zero-length array rather than null. A caller checking for null sees a value, while
     * one checking length sees an empty one.
     */
    @Override
    public byte[] hget(byte[] category_hash, byte[] field) {
        return new byte[0];
    }

    /**
     * Null map, so calling isEmpty or entrySet on the result throws.
     */
    @Override
    public Map<String, String> hgetAll(String key) {
        return null;
    }

    @Override
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        return null;
    }

    /**
     * Null Long, so a lock check written as setnx(k, v) == 1 unboxes null and throws, and lock
     * code needs an override.
     */
    @Override
    public Long setnx(byte[] lock_hash, byte[] value) {
        return null;
    }

    /**
     * No transaction object is returned, so chaining multi().hset(...) throws NullPointerException
     * before any exec can run.
     */
    @Override
    public FineStoreTransaction multi() {
        return null;
    }

    /**
     * An empty close lets callers release a store built on this base without effect.
     */
    @Override
    public void close() {
        //do nothing
    }

    /**
     * Null reply, so a check such as "OK".equals(set(k, v)) is false and reads as a failed write.
     */
    @Override
    public String set(byte[] key, byte[] value) {
        return null;
    }

    @Override
    public String set(byte[] key, byte[] value, FineSetParams fineSetParams) {
        return null;
    }

    /**
     * Zero-length array for every key, so a stored empty value and this default can't be told
     * apart.
     */
    @Override
    public byte[] get(byte[] key) {
        return new byte[0];
    }

    /**
     * Null Boolean, so if (exists(key)) unboxes it and throws.
     */
    @Override
    public Boolean exists(byte[] key) {
        return null;
    }

    /**
     * Gives no count for any number of keys passed, including none.
     */
    @Override
    public Long exists(String... key) {
        return null;
    }

    @Override
    public Boolean exists(String key) {
        return null;
    }

    @Override
    public Boolean hexists(String category_hash, String id) {
        return null;
    }

    /**
     * Null rather than a 0 or 1 outcome, and the key's expiry is left untouched.
     */
    @Override
    public Long persist(byte[] key) {
        return null;
    }

    @Override
    public String type(byte[] key) {
        return null;
    }

    /**
     * Zero-length array; passing it to restore gives no payload, and restore itself returns null.
     */
    @Override
    public byte[] dump(byte[] key) {
        return new byte[0];
    }

    @Override
    public String restore(byte[] key, int ttl, byte[] serializedValue) {
        return null;
    }

    /**
     * The expiry setters expire, pexpire, expireAt and pexpireAt all return null and set no
     * expiry.
     */
    @Override
    public Long expire(byte[] pri_key_hash, int seconds) {
        return null;
    }

    @Override
    public Long pexpire(byte[] key, long milliseconds) {
        return null;
    }

    @Override
    public Long expireAt(byte[] pri_key_hash, long unixTime) {
        return null;
    }

    @Override
    public Long pexpireAt(byte[] key, long millisecondsTimestamp) {
        return null;
    }

    /**
     * Returns null rather than a negative code, so a caller testing ttl(key) < 0 unboxes null and
     * throws.
     */
    @Override
    public Long ttl(byte[] key) {
        return null;
    }

    @Override
    public Long pttl(byte[] key) {
        return null;
    }

    @Override
    public Long setrange(byte[] key, long offset, byte[] value) {
        return null;
    }

    /**
     * Zero-length result for any offsets; getrange(key, 0, -1) also has length 0.
     */
    @Override
    public byte[] getrange(byte[] key, long startOffset, long endOffset) {
        return new byte[0];
    }

    /**
     * Returns an empty array and stores nothing, so the key keeps whatever it held.
     */
    @Override
    public byte[] getSet(byte[] key, byte[] value) {
        return new byte[0];
    }

    @Override
    public String setex(byte[] key, int seconds, byte[] value) {
        return null;
    }

    @Override
    public String psetex(byte[] key, long milliseconds, byte[] value) {
        return null;
    }

    @Override
    public Long decr(byte[] key) {
        return null;
    }

    /**
     * Counters return null, so incrBy(key, 5) neither changes the key nor yields a new value, and
     * code adding to the result throws on unboxing.
     */
    @Override
    public Long incrBy(byte[] key, long increment) {
        return null;
    }

    /**
     * Null Double, so assigning the result to a double throws.
     */
    @Override
    public Double incrByFloat(byte[] key, double increment) {
        return null;
    }

    @Override
    public Long incr(byte[] key) {
        return null;
    }

    @Override
    public Long append(byte[] key, byte[] value) {
        return null;
    }

    /**
     * Empty array for any start and end, like getrange.
     */
    @Override
    public byte[] substr(byte[] key, int start, int end) {
        return new byte[0];
    }

    /**
     * Hash writers return null counts, and hmset below returns a null status instead of a reply
     * string.
     */
    @Override
    public Long hset(byte[] key, byte[] field, byte[] value) {
        return null;
    }

    @Override
    public Long hset(byte[] category_hash, Map<byte[], byte[]> metaHash) {
        return null;
    }

    @Override
    public Long hsetnx(byte[] category_hash, byte[] key_pri_hash, byte[] value_e) {
        return null;
    }

    @Override
    public String hmset(byte[] category_hash, Map<byte[], byte[]> metaHash) {
        return null;
    }

    /**
     * Null list rather than one entry per requested field, so result.get(i) throws.
     */
    @Override
    public List<byte[]> hmget(byte[] category_hash, byte[]... fields) {
        return null;
    }

    @Override
    public Long hincrBy(byte[] category_hash, byte[] field, long value) {
        return null;
    }

    @Override
    public Double hincrByFloat(byte[] key, byte[] field, double increment) {
        return null;
    }

    @Override
    public Boolean hexists(byte[] category_hash, byte[] key_pri_hash) {
        return null;
    }

    @Override
    public Long hdel(byte[] category_hash, byte[]... fields) {
        return null;
    }

    /**
     * Boxed Long, unlike the String overload's primitive 0, so this form yields null.
     */
    @Override
    public Long hlen(byte[] category_hash) {
        return null;
    }

    @Override
    public Set<byte[]> hkeys(byte[] category_hash) {
        return null;
    }

    @Override
    public Collection<byte[]> hvals(byte[] category_hash) {
        return null;
    }

    /**
     * List pushes report no new length, so a caller reading the returned size gets null.
     */
    @Override
    public Long rpush(byte[] key, byte[]... values) {
        return null;
    }

    @Override
    public Long lpush(byte[] key, byte[]... values) {
        return null;
    }

    @Override
    public Long llen(byte[] key) {
        return null;
    }

    /**
     * Null list for any start and stop, including 0 and -1, which Redis treats as the whole list.
     */
    @Override
    public List<byte[]> lrange(byte[] category_list, long start, long stop) {
        return null;
    }

    @Override
    public String ltrim(byte[] key, long start, long stop) {
        return null;
    }

    /**
     * Zero-length array at every index, even one past the list's end, where Redis gives no value.
     */
    @Override
    public byte[] lindex(byte[] category_list, long index) {
        return new byte[0];
    }

    @Override
    public String lset(byte[] category_list, long index, byte[] id) {
        return null;
    }

    /**
     * Pops return a non-null empty array and remove nothing, so a loop that stops on a null pop
     * never stops.
     */
    @Override
    public byte[] lpop(byte[] key) {
        return new byte[0];
    }

    @Override
    public byte[] rpop(byte[] category_list) {
        return new byte[0];
    }

    @Override
    public Long sadd(byte[] category_set_hash, byte[]... value) {
        return null;
    }

    @Override
    public Set<byte[]> smembers(byte[] category_set_hash) {
        return null;
    }

    @Override
    public Long lrem(byte[] key, long count, byte[] value) {
        return null;
    }

    @Override
    public Long srem(byte[] category_set_hash, byte[]... value) {
        return null;
    }

    /**
     * Same non-null empty array as lpop, while the counted overload below returns null.
     */
    @Override
    public byte[] spop(byte[] category_set_hash) {
        return new byte[0];
    }

    @Override
    public Set<byte[]> spop(byte[] category_set_hash, long count) {
        return null;
    }

    @Override
    public Long scard(byte[] category_set_hash) {
        return null;
    }

    /**
     * Null Boolean, so using it directly in a condition throws on unboxing.
     */
    @Override
    public Boolean sismember(byte[] category_set_hash, byte[] member) {
        return null;
    }

    @Override
    public byte[] srandmember(byte[] category_set_hash) {
        return new byte[0];
    }

    /**
     * The counted form gives null rather than a list of up to count members.
     */
    @Override
    public List<byte[]> srandmember(byte[] category_set_hash, int count) {
        return null;
    }

    @Override
    public Long strlen(byte[] key) {
        return null;
    }

    /**
     * Sorted-set writes return null, so the number of members added is never reported.
     */
    @Override
    public Long zadd(byte[] key, double score, byte[] member) {
        return null;
    }

    @Override
    public Long zadd(byte[] category_sorted_set, Map<byte[], Double> metaHash) {
        return null;
    }

    @Override
    public Set<byte[]> zrange(byte[] category_sorted_set, long start, long stop) {
        return null;
    }

    @Override
    public Long zrem(byte[] category_sorted_set, byte[]... value) {
        return null;
    }

    @Override
    public Double zincrby(byte[] category_sorted_set, double increment, byte[] key_pri_hash) {
        return null;
    }

    /**
     * Null rank for every member, so a present member and a missing one look alike.
     */
    @Override
    public Long zrank(byte[] category_sorted_set, byte[] key_pri_hash) {
        return null;
    }

    @Override
    public Long zrevrank(byte[] category_sorted_set, byte[] key_pri_hash) {
        return null;
    }

    @Override
    public Set<byte[]> zrevrange(byte[] category_sorted_set, long start, long stop) {
        return null;
    }

    /**
     * The score-carrying range forms return null sets of FineTuple as well.
     */
    @Override
    public Set<FineTuple> zrangeWithScores(byte[] category_sorted_set, long start, long stop) {
        return null;
    }

    @Override
    public Set<FineTuple> zrevrangeWithScores(byte[] category_sorted_set, long start, long stop) {
        return null;
    }

    @Override
    public Long zcard(byte[] category_sorted_set) {
        return null;
    }

    /**
     * Null Double, so double s = zscore(k, m) throws on unboxing.
     */
    @Override
    public Double zscore(byte[] key, byte[] member) {
        return null;
    }

    /**
     * Both sort forms return null whatever sorting params are passed.
     */
    @Override
    public List<byte[]> sort(byte[] category_set_hash) {
        return null;
    }

    @Override
    public List<byte[]> sort(byte[] category_set_hash, FineSortingParams sortingParams) {
        return null;
    }

    @Override
    public Long zcount(byte[] category_sorted_set, double minScore, double maxScore) {
        return null;
    }

    /**
     * The byte[] bound overloads follow the double ones and return null too.
     */
    @Override
    public Long zcount(byte[] category_sorted_set, byte[] minScore, byte[] maxScore) {
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, double min, double max) {
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max) {
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, double max, double min) {
        return null;
    }

    /**
     * Paging arguments are ignored; offset 10 with count 5 returns null like every other range
     * call.
     */
    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, double min, double max, int offset, int count) {
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, byte[] max, byte[] min) {
        return null;
    }

    @Override
    public Set<byte[]> zrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max, int offset, int count) {
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, double max, double min, int offset, int count) {
        return null;
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, double min, double max) {
        return null;
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, double max, double min) {
        return null;
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, double min, double max, int offset, int count) {
        return null;
    }

    @Override
    public Set<byte[]> zrevrangeByScore(byte[] category_sorted_set, byte[] max, byte[] min, int offset, int count) {
        return null;
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, byte[] min, byte[] max) {
        return null;
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, byte[] max, byte[] min) {
        return null;
    }

    @Override
    public Set<FineTuple> zrangeByScoreWithScores(byte[] category_sorted_set, byte[] min, byte[] max, int offset, int count) {
        return null;
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, double max, double min, int offset, int count) {
        return null;
    }

    @Override
    public Set<FineTuple> zrevrangeByScoreWithScores(byte[] category_sorted_set, byte[] max, byte[] min, int offset, int count) {
        return null;
    }

    /**
     * Removes nothing and returns null instead of the number removed.
     */
    @Override
    public Long zremrangeByRank(byte[] category_sorted_set, long start, long end) {
        return null;
    }

    @Override
    public Long zremrangeByScore(byte[] category_sorted_set, double min, double max) {
        return null;
    }

    @Override
    public Long zremrangeByScore(byte[] category_sorted_set, byte[] min, byte[] max) {
        return null;
    }

    /**
     * Null for any pivot and position, so no insert is reported.
     */
    @Override
    public Long linsert(byte[] category_hash, FineListPosition where, byte[] pivot, byte[] pri_key) {
        return null;
    }

    @Override
    public Long lpushx(byte[] key, byte[]... values) {
        return null;
    }

    @Override
    public Long rpushx(byte[] key, byte[]... values) {
        return null;
    }

    /**
     * Both key forms of del return null and delete nothing.
     */
    @Override
    public Long del(byte[] key) {
        return null;
    }

    @Override
    public Long del(String key) {
        return null;
    }

    /**
     * Like del, nothing is removed and null is returned.
     */
    @Override
    public Long unlink(byte[] key) {
        return null;
    }

    /**
     * Zero-length array for any input, so a probe that compares echo(x) with x fails for any
     * non-empty x.
     */
    @Override
    public byte[] echo(byte[] value) {
        return new byte[0];
    }

    /**
     * Null result, so a scan loop that reads the next cursor from it throws on the first call.
     */
    @Override
    public FineScanResult<String> scan(String cursor) {
        return null;
    }

    @Override
    public FineScanResult<String> scan(String cursor, FineScanParams params) {
        return null;
    }

    @Override
    public FineScanResult<String> scan(FineScanParams params) {
        return null;
    }

    @Override
    public FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor) {
        return null;
    }

    @Override
    public FineScanResult<Map.Entry<byte[], byte[]>> hscan(byte[] key, byte[] cursor, FineScanParams params) {
        return null;
    }

    @Override
    public FineScanResult<byte[]> sscan(byte[] key, byte[] cursor) {
        return null;
    }

    @Override
    public FineScanResult<byte[]> sscan(byte[] key, byte[] cursor, FineScanParams params) {
        return null;
    }

    @Override
    public FineScanResult<FineTuple> zscan(byte[] key, byte[] cursor) {
        return null;
    }

    /**
     * The caller chooses T, and null fits any T.
     */
    @Override
    public <T> FineScanResult<T> zscan(byte[] key, byte[] cursor, FineScanParams params) {
        return null;
    }

    /**
     * The eval forms all return null and run no script.
     */
    @Override
    public Object eval(String script, int keyCount, String... params) {
        return null;
    }

    @Override
    public Object eval(String script, List<String> keys, List<String> args) {
        return null;
    }

    @Override
    public Object eval(byte[] script, byte[] keyCount, byte[]... params) {
        return null;
    }

    @Override
    public Object eval(byte[] script, int keyCount, byte[]... params) {
        return null;
    }

    @Override
    public Object eval(byte[] script, List<byte[]> keys, List<byte[]> args) {
        return null;
    }

    /**
     * Null, not an empty list, for both info forms.
     */
    @Override
    public List<String> info() {
        return null;
    }

    @Override
    public List<String> info(String section) {
        return null;
    }

    /**
     * Null receiver count, and the message goes nowhere.
     */
    @Override
    public Long publish(String room, String msg) {
        return null;
    }

    /**
     * Returns at once without registering sub, so it receives nothing for any room.
     */
    @Override
    public void subscribe(FinePubSub sub, String... rooms) {
        //do nothing
    }

    /**
     * Nothing to undo, since subscribe registers nothing.
     */
    @Override
    public void unsubscribe(String... rooms) {
        //do nothing
    }
}
