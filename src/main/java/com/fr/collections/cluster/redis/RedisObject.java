/*
 * Gives one named collection access to a store through Redis-style commands on raw byte keys. The
 * constructor reads the codec, key prefix and node id from the client's config, builds the stored
 * key as prefix plus original name, and caches that key's UTF-8 bytes for later calls. Most
 * command methods wrap a single FineStore call in an AccessActionCallback and run it through
 * execute, which borrows a connection from the pool, passes it in through a ResourceHolder and
 * closes it in a finally block; the other overloads fill in defaults and delegate. Protected
 * helpers turn values into bytes with the codec's encoder and decoder, write numbers as decimal
 * text with +inf and -inf for infinite doubles, and build hash-tagged key names.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.Codec;
import com.fr.collections.api.Decoder;
import com.fr.collections.api.Encoder;
import com.fr.collections.api.FineCollectionObject;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.collections.cluster.params.FineListPosition;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.cluster.params.FineSortingParams;
import com.fr.collections.cluster.params.FineTuple;
import com.fr.collections.cluster.params.SafeEncoder;
import com.fr.collections.config.redis.RedisCollectionConfig;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Needed because decodeValue, decodeValues and zscan cast untyped results to the caller's generic
 * type; a wrong type only fails later, where the caller uses the value.
 */
@SuppressWarnings("unchecked")
public class RedisObject implements RedisCommandsResultCovert, FineRedisObject, FineCollectionObject {

    /**
     * Supplies the config, and through it the codec, prefix and node id, and also the script
     * lookups; it must be assigned before anything reads the config.
     */
    private StoreCollectionsClient collectionsClient;

    /**
     * The name exactly as the caller passed it, with no prefix; getOriginalName returns it
     * unchanged.
     */
    private String originalName;

    /**
     * The real store key, keyPrefix followed by originalName with no separator, set once in init;
     * delete and toNameBytesList both act on this key.
     */
    protected String name;

    /**
     * Cached UTF-8 form of name, built in init after name is set, so it always matches name unless
     * a caller mutates the array from getNameBytes.
     */
    protected byte[] nameBytes;

    /**
     * Captured once in the constructor; a later change to the config's codec is not picked up by
     * this object.
     */
    protected Codec codec;

    /**
     * Primitive form of the success code, for comparison with a long result.
     */
    protected static final long RET_SUCCESS = 1L;

    /**
     * Built with new Long, so this boxed value is its own instance; compare it with equals,
     * because == against an autoboxed 1L is not guaranteed to hold.
     */
    protected static final Long RET_SUCCESS_OBJ = new Long(1L);

    /**
     * Primitive form of the failure code, minus one.
     */
    protected static final long RET_FAIL = -1L;

    /**
     * Same as the boxed success code: a separate instance, so compare it with equals and not ==.
     */
    protected static final Long RET_FAIL_OBJ = new Long(-1L);

    /**
     * Charset name used by encodeString to turn key names into bytes.
     */
    protected final static String DEFAULT_ENCODE_CHARSET = "UTF-8";

    /**
     * Sent in place of a number when a double bound is positive infinity; the text is plain ASCII,
     * so the platform-default getBytes gives the same bytes in any ASCII-compatible default
     * charset.
     */
    public static final byte[] POSITIVE_INFINITY_BYTES = "+inf".getBytes();

    /**
     * Counterpart for negative infinity; toByteArray(double) returns this very array, so callers
     * must not modify it.
     */
    public static final byte[] NEGATIVE_INFINITY_BYTES = "-inf".getBytes();

    /**
     * Default pool used by the one-argument execute; each command borrows a connection from it and
     * returns it.
     */
    private FineStorePool pool;

    /**
     * Read from the config in init; prepended to originalName to form name, and used again by
     * getSaveName.
     */
    protected String keyPrefix;

    /**
     * Node identifier read from the config in init and kept for subclasses; it never changes after
     * construction.
     */
    protected String nodeId;

    /**
     * Order matters: collectionsClient has to be stored before the codec is read and before init
     * runs, since both go through it. Example: prefix "fr:" and originalName "users" give name
     * "fr:users" and nameBytes for "fr:users".
     */
    public RedisObject(String originalName, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        this.originalName = originalName;
        this.collectionsClient = collectionsClient;

        // Taken from the client's current config right here; any codec set in the config later is
        // not seen by this object.
        this.codec = collectionsClient.getConfig().getCodec();
        this.pool = pool;

        // Runs last because it needs collectionsClient to read the prefix and node id.
        init();
    }

    /**
     * Fills the fields derived from the config. The prefix is joined to the name with no
     * separator, so any ':' has to come from the configured prefix itself.
     */
    private void init() {
        this.keyPrefix = getConfig().getKeyPrefix();
        this.name = keyPrefix + originalName;
        // Must follow the assignment of name, otherwise the cached bytes would describe an empty
        // or stale key.
        this.nameBytes = encodeString(name);
        this.nodeId = getConfig().getNodeId();
    }

    /**
     * Sends DEL for this object's own key and passes the Long count that del returns to
     * BOOLEAN_CONVERTOR; what true means is decided by that converter.
     */
    protected boolean delete() {
        return BOOLEAN_CONVERTOR.convert(del(nameBytes));
    }

    /**
     * A null input gives an empty list rather than null. Null elements become null entries, since
     * decodeValue skips the decoder for null. The output keeps the iteration order of the input,
     * so a List input stays in order, while a Set input follows that set's order.
     */
    protected <V> List<V> decodeValues(final Collection<byte[]> vals) {
        List<V> decodedValues = new ArrayList<V>();
        if (vals != null) {
            for (byte[] val : vals) {
                Object decodedVal = decodeValue(val);
                // Unchecked cast: nothing checks that the decoded object is really a V until the
                // caller reads it.
                decodedValues.add((V) decodedVal);
            }
        }
        return decodedValues;
    }

    /**
     * Rejects null keys early with a clear message, before any encoding or network call is
     * attempted.
     */
    protected void checkKey(Object key) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException("map key can't be null");
        }
    }

    /**
     * encodeValue calls this, so every value encoded through the codec fails with this map-worded
     * message when it is null, even outside map use.
     */
    protected void checkValue(Object value) throws NullPointerException {
        if (value == null) {
            throw new NullPointerException("map value can't be null");
        }
    }

    /**
     * Encodes name again on every call and returns a new array, unlike getNameBytes, which hands
     * out the one cached array shared with delete and toNameBytesList.
     */
    protected byte[] getEncodeName() {
        return encodeString(name);
    }

    /**
     * A null value throws NullPointerException from getBytes; the result is always a fresh array.
     */
    protected byte[] encodeString(String value) {
        try {
            return value.getBytes(DEFAULT_ENCODE_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice;
            // it only turns the checked exception into an unchecked one.
            throw new IllegalArgumentException("unknown charset");
        }
    }

    /**
     * Uses the double overload of toByteArray, so infinities go out as "+inf" or "-inf" and other
     * values as Java's decimal text.
     */
    protected byte[] encodeDoubleParameter(double p) {
        return toByteArray(p);
    }

    /**
     * Writes the int as decimal text, for example 42 becomes the characters "42", and passes that
     * string to SafeEncoder.encode to get the bytes sent to the store.
     */
    private byte[] toByteArray(final int value) {
        String valStr = String.valueOf(value);
        return SafeEncoder.encode(valStr);
    }

    /**
     * Same as the int form but for long values, for example -1 becomes "-1".
     */
    private byte[] toByteArray(final long value) {
        String valStr = String.valueOf(value);
        return SafeEncoder.encode(valStr);
    }

    /**
     * Infinities map to the shared constant arrays. Any other value goes through String.valueOf,
     * which gives "1.5" for 1.5, "1.0E20" for 1e20 and "NaN" for NaN, and that text is what the
     * store receives.
     */
    private byte[] toByteArray(final double value) {
        if (value == Double.POSITIVE_INFINITY) {
            return POSITIVE_INFINITY_BYTES;
        } else if (value == Double.NEGATIVE_INFINITY) {
            return NEGATIVE_INFINITY_BYTES;
        } else {
            String valStr = String.valueOf(value);
            return SafeEncoder.encode(valStr);
        }
    }

    /**
     * The Integer is unboxed to pick the int overload, so a null parameter throws
     * NullPointerException here.
     */
    protected byte[] encodeIntParameter(Integer parameter) {
        return toByteArray(parameter);
    }

    /**
     * Unboxed to the long overload; a null Long throws NullPointerException before anything is
     * encoded.
     */
    protected byte[] encodeLongParameter(Long parameter) {
        return toByteArray(parameter);
    }

    /**
     * Decodes with the value decoder of the codec captured at construction.
     */
    protected <T> T decodeValue(byte[] val) {
        return decodeValue(val, codec.getValueDecoder());
    }

    /**
     * Returns null for a null input without calling the decoder. Any decoder exception is wrapped
     * in IllegalArgumentException with the original exception as its cause.
     */
    protected <T> T decodeValue(byte[] val, Decoder<Object> decoder) {
        if (val == null) {
            return null;
        }
        try {
            return (T) decoder.decode(val);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Encodes with the value encoder of the codec captured at construction.
     */
    protected byte[] encodeValue(Object val) {
        return encodeValue(val, codec.getValueEncoder());
    }

    /**
     * checkValue runs first, so null throws NullPointerException and never reaches the encoder;
     * encoder failures come back as IllegalArgumentException carrying the cause.
     */
    protected byte[] encodeValue(Object val, Encoder encoder) {
        checkValue(val);
        try {
            return encoder.encode(val);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the cached array itself, not a copy; writing into it changes the key that delete and
     * toNameBytesList use.
     */
    public byte[] getNameBytes() {
        return nameBytes;
    }

    /**
     * Builds a new single-element mutable list holding this object's key bytes, in the shape the
     * keys argument of eval(script, keys, args) expects.
     */
    protected List<byte[]> toNameBytesList() {
        List<byte[]> keyBytes = new ArrayList<byte[]>();
        keyBytes.add(nameBytes);

        return keyBytes;
    }

    /**
     * Each element goes through encodeValue, so one null element throws NullPointerException and a
     * null collection fails at the loop; the output keeps the collection's iteration order.
     */
    protected List<byte[]> encodeParameters(Collection<?> parameters) {
        List<byte[]> binaryList = new ArrayList<byte[]>();
        for (Object parameter : parameters) {
            binaryList.add(encodeValue(parameter));
        }
        return binaryList;
    }

    public String getName() {
        return this.name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public Codec getCodec() {
        return codec;
    }

    protected StoreCollectionsClient getCollectionsClient() {
        return collectionsClient;
    }

    /**
     * Wraps the name in braces so that in Redis Cluster only the braced part is hashed and the
     * derived key lands in the same slot. Example: "users" with "lock" gives "{users}:lock". When
     * the name already contains "{", as in "{users}", it is only extended: "{users}:lock". The
     * check looks only for "{", not for a closing brace.
     */
    protected String suffixName(String name, String suffix) {
        if (name.contains("{")) {
            return name + ":" + suffix;
        } else {
            return "{" + name + "}:" + suffix;
        }
    }

    /**
     * Puts the prefix before a hash-tagged name. Example: "meta" with "users" gives
     * "meta:{users}", and "meta" with "{users}" also gives "meta:{users}", because a name that
     * already has "{" is not wrapped again.
     */
    protected String prefixName(String prefix, String name) {
        if (name.contains("{")) {
            return prefix + ":" + name;
        } else {
            return prefix + ":{" + name + "}";
        }
    }

    /**
     * Template for the command wrappers below: the anonymous callback captures the final
     * arguments, execute borrows a connection, the single FineStore call runs, and the connection
     * is closed before the result comes back. So each call uses its own connection, and no two
     * calls are atomic together.
     */
    public String set(final byte[] key, final byte[] value) {

        return execute(new AccessActionCallback<String>() {
            @Override
            public String doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).set(key, value);
            }
        });

    }

    /**
     * The expiry is given in milliseconds; the value and its expiry are sent together in one call.
     */
    public String psetex(final byte[] key, final long milliseconds,
                         final byte[] value) {
        return execute(new AccessActionCallback<String>() {
            @Override
            public String doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).psetex(key,
                        milliseconds, value);
            }
        });
    }

    /**
     * Returns the raw bytes from the store without decoding; callers apply decodeValue themselves.
     */
    public byte[] get(final byte[] key) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).get(key);
            }
        });

    }

    /**
     * Overload for a key already encoded as bytes, such as nameBytes.
     */
    public Boolean exists(final byte[] key) {
        return execute(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).exists(key);
            }
        });
    }

    /**
     * String-key overload: the key goes to FineStore as a String, so it skips encodeString and how
     * it becomes bytes is up to the store.
     */
    public Boolean exists(final String key) {
        return execute(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).exists(key);
            }
        });
    }

    /**
     * String overload of hexists; both key and field are passed as Strings without going through
     * this class's UTF-8 encoding.
     */
    public Boolean hexists(final String key, final String field) {
        return execute(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hexists(key, field);
            }
        });
    }

    /**
     * Despite the parameter name, a single key is sent; delete uses this with nameBytes and hands
     * the returned count to BOOLEAN_CONVERTOR.
     */
    public Long del(final byte[] keys) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).del(keys);
            }
        });
    }

    /**
     * Counterpart of del for one key, forwarded as unlink to the store.
     */
    public Long unlink(final byte[] keys) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).unlink(keys);
            }
        });
    }

    /**
     * Returns the store's type name for the key as a String.
     */
    public String type(final byte[] key) {
        return execute(new AccessActionCallback<String>() {
            @Override
            public String doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).type(key);
            }
        });
    }

    /**
     * Expiry as an int number of seconds relative to now; pexpire takes a long number of
     * milliseconds.
     */
    public Long expire(final byte[] key, final int seconds) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).expire(key, seconds);
            }
        });
    }

    /**
     * Takes an absolute time as a long; pexpireAt is the millisecond form.
     */
    public Long expireAt(final byte[] key, final long unixTime) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).expireAt(key, unixTime);
            }
        });
    }

    /**
     * Seconds remaining, as reported by the store; pttl gives the millisecond form.
     */
    public Long ttl(final byte[] key) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).ttl(key);
            }
        });
    }

    /**
     * Sets the new value and returns the previous raw bytes in one command.
     */
    public byte[] getSet(final byte[] key, final byte[] value) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).getSet(key, value);
            }
        });
    }

    /**
     * Sets only when absent; the Long reply tells the caller whether the write happened.
     */
    public Long setnx(final byte[] key, final byte[] value) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).setnx(key, value);
            }
        });
    }

    /**
     * Atomic decrement done on the store side; the Long is the value after the change.
     */
    public Long decr(final byte[] key) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).decr(key);
            }
        });
    }

    /**
     * Adds a signed long amount on the store side, so concurrent callers do not lose updates.
     */
    public Long incrBy(final byte[] key, final long integer) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).incrBy(key, integer);
            }
        });
    }

    /**
     * Float increment; the parameter named integer carries a double amount.
     */
    public Double incrByFloat(final byte[] key, final double integer) {
        return execute(new AccessActionCallback<Double>() {
            @Override
            public Double doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).incrByFloat(key, integer);
            }
        });
    }

    /**
     * Adds one on the store side and returns the new count.
     */
    public Long incr(final byte[] key) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).incr(key);
            }
        });
    }

    /**
     * Returns the store's Long reply; the value bytes are appended as given, with no codec
     * applied.
     */
    public Long append(final byte[] key, final byte[] value) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).append(key, value);
            }
        });
    }

    /**
     * Start and end are passed through as ints; getrange is the long-offset form.
     */
    public byte[] substr(final byte[] key, final int start, final int end) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).substr(key,
                        start, end);
            }
        });
    }

    /**
     * Single-field hash write with raw field and value bytes.
     */
    public Long hset(final byte[] key, final byte[] field, final byte[] value) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hset(key, field, value);
            }
        });
    }

    /**
     * Multi-field overload: the whole map goes to the store in one call over one connection.
     */
    public Long hset(final byte[] key, final Map<byte[], byte[]> hash) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hset(key, hash);
            }
        });
    }

    /**
     * Raw-bytes hash read; the result is not decoded here.
     */
    public byte[] hget(final byte[] key, final byte[] field) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hget(key, field);
            }
        });
    }

    /**
     * String overload returning a String; encoding and decoding are left to FineStore rather than
     * the codec.
     */
    public String hget(final String key, final String field) {
        return execute(new AccessActionCallback<String>() {
            @Override
            public String doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hget(key, field);
            }
        });
    }

    /**
     * Writes the field only when it is absent; the Long reply reports the outcome.
     */
    public Long hsetnx(final byte[] key, final byte[] field, final byte[] value) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hsetnx(key, field, value);
            }
        });
    }

    /**
     * Writes many fields at once and returns the store's String status.
     */
    public String hmset(final byte[] key, final Map<byte[], byte[]> hash) {
        return execute(new AccessActionCallback<String>() {
            @Override
            public String doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hmset(key, hash);
            }
        });
    }

    /**
     * Varargs fields; the returned list lines up with the order of the requested fields.
     */
    public List<byte[]> hmget(final byte[] key, final byte[]... fields) {
        return execute(new AccessActionCallback<List<byte[]>>() {
            @Override
            public List<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hmget(key, fields);
            }
        });
    }

    /**
     * Adds a long amount to one hash field on the store side.
     */
    public Long hincrBy(final byte[] key, final byte[] field,
                        final long value) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hincrBy(key, field, value);
            }
        });
    }

    /**
     * Double amount added to one hash field; the Double is the store's reply.
     */
    public Double hincrByFloat(final byte[] key, final byte[] field,
                               final double value) {
        return execute(new AccessActionCallback<Double>() {
            @Override
            public Double doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hincrByFloat(key, field, value);
            }
        });
    }

    /**
     * Byte-array overload of the String hexists above.
     */
    public Boolean hexists(final byte[] key, final byte[] field) {
        return execute(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hexists(key, field);
            }
        });
    }

    /**
     * Varargs, so several fields are removed in one command.
     */
    public Long hdel(final byte[] key, final byte[]... field) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hdel(key, field);
            }
        });
    }

    /**
     * Field count of the hash at the key.
     */
    public Long hlen(final byte[] key) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hlen(key);
            }
        });
    }

    /**
     * Returns field names as raw bytes; byte[] uses identity equality, so contains on this set
     * does not match by content.
     */
    public Set<byte[]> hkeys(final byte[] key) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hkeys(key);
            }
        });
    }

    /**
     * Raw values of the hash; decodeValues can turn them into objects, with a null collection
     * giving an empty list.
     */
    public Collection<byte[]> hvals(final byte[] key) {
        return execute(new AccessActionCallback<Collection<byte[]>>() {
            @Override
            public Collection<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hvals(key);
            }
        });
    }

    /**
     * Byte-array keys in this map compare by identity, so look up entries by iterating rather than
     * with get.
     */
    public Map<byte[], byte[]> hgetAll(final byte[] key) {
        return execute(new AccessActionCallback<Map<byte[], byte[]>>() {
            @Override
            public Map<byte[], byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hgetAll(key);
            }
        });
    }

    /**
     * Appends at the tail; several values go out in one command.
     */
    public Long rpush(final byte[] key, final byte[]... string) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).rpush(key, string);
            }
        });
    }

    /**
     * Inserts at the head, in one command for all values given.
     */
    public Long lpush(final byte[] key, final byte[]... string) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).lpush(key, string);
            }
        });
    }

    /**
     * Length of the list at the key.
     */
    public Long llen(final byte[] key) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).llen(key);
            }
        });
    }

    /**
     * Start and end are passed unchanged; how negative indexes are read is left to the store.
     */
    public List<byte[]> lrange(final byte[] key, final long start,
                               final long end) {
        return execute(new AccessActionCallback<List<byte[]>>() {
            @Override
            public List<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).lrange(key, start, end);
            }
        });
    }

    /**
     * Trims the list to the given range on the store side and returns its String status.
     */
    public String ltrim(final byte[] key, final long start, final long end) {
        return execute(new AccessActionCallback<String>() {
            @Override
            public String doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).ltrim(key, start, end);
            }
        });
    }

    /**
     * Reads one element by index as raw bytes.
     */
    public byte[] lindex(final byte[] key, final long index) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).lindex(key, index);
            }
        });
    }

    /**
     * Overwrites the element at the index; the String is the store's status reply.
     */
    public String lset(final byte[] key, final long index, final byte[] value) {
        return execute(new AccessActionCallback<String>() {
            @Override
            public String doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).lset(key, index, value);
            }
        });
    }

    /**
     * Removes and returns the head element in one command.
     */
    public byte[] lpop(final byte[] key) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).lpop(key);
            }
        });
    }

    /**
     * Removes and returns the tail element in one command.
     */
    public byte[] rpop(final byte[] key) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).rpop(key);
            }
        });
    }

    /**
     * Varargs members added in one call; the Long is the store's reply.
     */
    public Long sadd(final byte[] key, final byte[]... member) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).sadd(key, member);
            }
        });
    }

    /**
     * Raw members; as with hkeys, the byte arrays compare by identity inside the returned set.
     */
    public Set<byte[]> smembers(final byte[] key) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).smembers(key);
            }
        });
    }

    /**
     * Removes the given members in a single command.
     */
    public Long srem(final byte[] key, final byte[]... member) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).srem(key, member);
            }
        });
    }

    /**
     * Single-member pop; the overload below takes a count.
     */
    public byte[] spop(final byte[] key) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).spop(key);
            }
        });
    }

    /**
     * Pops up to count members and returns them as a set of raw bytes.
     */
    public Set<byte[]> spop(final byte[] key, final long count) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).spop(key, count);
            }
        });
    }

    /**
     * Member count of the set at the key.
     */
    public Long scard(final byte[] key) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).scard(key);
            }
        });
    }

    /**
     * Membership test that runs on the store, so it compares byte content and not array identity.
     */
    public Boolean sismember(final byte[] key, final byte[] member) {
        return execute(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).sismember(key, member);
            }
        });
    }

    /**
     * Single random member; the overload below takes a count.
     */
    public byte[] srandmember(final byte[] key) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).srandmember(key);
            }
        });
    }

    /**
     * The int count is passed unchanged to the store, which decides how its sign is read.
     */
    public List<byte[]> srandmember(final byte[] key, final int count) {
        return execute(new AccessActionCallback<List<byte[]>>() {
            @Override
            public List<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).srandmember(key, count);
            }
        });
    }

    /**
     * Single-member form; the score goes to FineStore as a double, not through toByteArray.
     */
    public Long zadd(final byte[] key, final double score,
                     final byte[] member) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zadd(key, score, member);
            }
        });
    }

    /**
     * Adds many members with their scores in one command; the map keys are raw member bytes.
     */
    public Long zadd(final byte[] key, final Map<byte[], Double> scoreMembers) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zadd(key, scoreMembers);
            }
        });
    }

    /**
     * Rank range in ascending score order.
     */
    public Set<byte[]> zrange(final byte[] key, final long start,
                              final long end) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrange(key, start, end);
            }
        });
    }

    /**
     * Varargs members removed in one command.
     */
    public Long zrem(final byte[] key, final byte[]... member) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrem(key, member);
            }
        });
    }

    /**
     * Adds the score delta and returns the new score as a Double.
     */
    public Double zincrby(final byte[] key, final double score,
                          final byte[] member) {
        return execute(new AccessActionCallback<Double>() {
            @Override
            public Double doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zincrby(key, score, member);
            }
        });
    }

    /**
     * Ascending rank of the member, as reported by the store.
     */
    public Long zrank(final byte[] key, final byte[] member) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrank(key, member);
            }
        });
    }

    /**
     * Rank counted from the highest score.
     */
    public Long zrevrank(final byte[] key, final byte[] member) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrank(key, member);
            }
        });
    }

    /**
     * Rank range in descending score order.
     */
    public Set<byte[]> zrevrange(final byte[] key, final long start,
                                 final long end) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrange(key, start, end);
            }
        });
    }

    /**
     * Like zrange, but each FineTuple carries a member and its score.
     */
    public Set<FineTuple> zrangeWithScores(final byte[] key, final long start,
                                           final long end) {
        return execute(new AccessActionCallback<Set<FineTuple>>() {
            @Override
            public Set<FineTuple> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrangeWithScores(key, start, end);
            }
        });
    }

    /**
     * Descending counterpart of zrangeWithScores.
     */
    public Set<FineTuple> zrevrangeWithScores(final byte[] key, final long start,
                                              final long end) {
        return execute(new AccessActionCallback<Set<FineTuple>>() {
            @Override
            public Set<FineTuple> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrangeWithScores(key, start, end);
            }
        });
    }

    /**
     * Member count of the sorted set.
     */
    public Long zcard(final byte[] key) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zcard(key);
            }
        });
    }

    /**
     * Score of one member as a Double, as returned by the store.
     */
    public Double zscore(final byte[] key, final byte[] member) {
        return execute(new AccessActionCallback<Double>() {
            @Override
            public Double doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zscore(key, member);
            }
        });
    }

    /**
     * Sort with the store's defaults; the overload below takes FineSortingParams.
     */
    public List<byte[]> sort(final byte[] key) {
        return execute(new AccessActionCallback<List<byte[]>>() {
            @Override
            public List<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).sort(key);
            }
        });
    }

    /**
     * The key parameter is not declared final but is captured by the callback; this needs Java 8
     * or later, where an effectively-final parameter is enough, and key must not be reassigned in
     * this method.
     */
    public List<byte[]> sort(byte[] key, final FineSortingParams sortingParameters) {
        return execute(new AccessActionCallback<List<byte[]>>() {
            @Override
            public List<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).sort(key, sortingParameters);
            }
        });
    }

    /**
     * Copies the argument references into an array one slot longer and puts the timeout, as
     * decimal text, in the last slot. Example: args [k1, k2] with timeout 5 give [k1, k2, "5"].
     * The input array is not changed.
     */
    private byte[][] getArgsAddTimeout(int timeout, byte[][] args) {
        int argLength = args.length;
        byte[][] newArgs = new byte[argLength + 1][];
        for (int i = 0; i != argLength; i++) {
            newArgs[i] = args[i];
        }
        newArgs[argLength] = toByteArray(timeout);
        return newArgs;
    }

    /**
     * Double bounds are passed to FineStore as doubles.
     */
    public Long zcount(final byte[] key, final double min, final double max) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zcount(key, min, max);
            }
        });
    }

    /**
     * Byte bounds let callers send prepared text such as POSITIVE_INFINITY_BYTES or
     * NEGATIVE_INFINITY_BYTES.
     */
    public Long zcount(final byte[] key, final byte[] min, final byte[] max) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zcount(key, min, max);
            }
        });
    }

    /**
     * Ascending members with scores between min and max.
     */
    public Set<byte[]> zrangeByScore(final byte[] key, final double min,
                                     final double max) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrangeByScore(key, min, max);
            }
        });
    }

    /**
     * Byte-bound form, for bounds already encoded as text.
     */
    public Set<byte[]> zrangeByScore(final byte[] key, final byte[] min, final byte[] max) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrangeByScore(key, min, max);
            }
        });
    }

    /**
     * Paged form: offset and count are passed through unchanged.
     */
    public Set<byte[]> zrangeByScore(final byte[] key, final double min,
                                     final double max, final int offset, final int count) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrangeByScore(key, min, max, offset, count);
            }
        });
    }

    /**
     * Byte-bound paged form.
     */
    public Set<byte[]> zrangeByScore(final byte[] key, final byte[] min, final byte[] max, final int offset, final int count) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrangeByScore(key, min, max, offset, count);
            }
        });
    }

    /**
     * Returns members with their scores as FineTuple.
     */
    public Set<FineTuple> zrangeByScoreWithScores(final byte[] key, final double min,
                                                  final double max) {
        return execute(new AccessActionCallback<Set<FineTuple>>() {
            @Override
            public Set<FineTuple> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrangeByScoreWithScores(key, min, max);
            }
        });
    }

    /**
     * Byte-bound variant of the scored range.
     */
    public Set<FineTuple> zrangeByScoreWithScores(final byte[] key, final byte[] min, final byte[] max) {
        return execute(new AccessActionCallback<Set<FineTuple>>() {
            @Override
            public Set<FineTuple> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrangeByScoreWithScores(key, min, max);
            }
        });
    }

    /**
     * Paged scored range with double bounds.
     */
    public Set<FineTuple> zrangeByScoreWithScores(final byte[] key, final double min,
                                                  final double max, final int offset, final int count) {
        return execute(new AccessActionCallback<Set<FineTuple>>() {
            @Override
            public Set<FineTuple> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrangeByScoreWithScores(key, min, max, offset, count);
            }
        });
    }

    /**
     * Paged scored range with byte bounds.
     */
    public Set<FineTuple> zrangeByScoreWithScores(final byte[] key, final byte[] min, final byte[] max,
                                                  final int offset, final int count) {
        return execute(new AccessActionCallback<Set<FineTuple>>() {
            @Override
            public Set<FineTuple> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrangeByScoreWithScores(key, min, max, offset, count);
            }
        });
    }

    /**
     * Note the order of the arguments: max comes before min, and both are passed in that order.
     */
    public Set<byte[]> zrevrangeByScore(final byte[] key, final double max,
                                        final double min) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrangeByScore(key, max, min);
            }
        });
    }

    /**
     * Byte-bound descending form; again max comes first.
     */
    public Set<byte[]> zrevrangeByScore(final byte[] key, final byte[] max, final byte[] min) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrangeByScore(key, max, min);
            }
        });
    }

    /**
     * Paged descending form; the bounds keep the max-then-min order.
     */
    public Set<byte[]> zrevrangeByScore(final byte[] key, final double max,
                                        final double min, final int offset, final int count) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrangeByScore(key, max, min, offset, count);
            }
        });
    }

    /**
     * Byte-bound paged descending form.
     */
    public Set<byte[]> zrevrangeByScore(final byte[] key, final byte[] max, final byte[] min, final int offset,
                                        final int count) {
        return execute(new AccessActionCallback<Set<byte[]>>() {
            @Override
            public Set<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrangeByScore(key, max, min, offset, count);
            }
        });
    }

    /**
     * Descending with scores; max first, then min.
     */
    public Set<FineTuple> zrevrangeByScoreWithScores(final byte[] key, final double max,
                                                     final double min) {
        return execute(new AccessActionCallback<Set<FineTuple>>() {
            @Override
            public Set<FineTuple> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrangeByScoreWithScores(key, max, min);
            }
        });
    }

    /**
     * Paged descending with scores, double bounds.
     */
    public Set<FineTuple> zrevrangeByScoreWithScores(final byte[] key, final double max,
                                                     final double min, final int offset, final int count) {
        return execute(new AccessActionCallback<Set<FineTuple>>() {
            @Override
            public Set<FineTuple> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrangeByScoreWithScores(key, max, min, offset, count);
            }
        });
    }

    /**
     * Descending with scores, byte bounds.
     */
    public Set<FineTuple> zrevrangeByScoreWithScores(final byte[] key, final byte[] max,
                                                     final byte[] min) {
        return execute(new AccessActionCallback<Set<FineTuple>>() {
            @Override
            public Set<FineTuple> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrangeByScoreWithScores(key, max, min);
            }
        });
    }

    /**
     * Paged descending with scores, byte bounds.
     */
    public Set<FineTuple> zrevrangeByScoreWithScores(final byte[] key, final byte[] max, final byte[] min,
                                                     final int offset, final int count) {
        return execute(new AccessActionCallback<Set<FineTuple>>() {
            @Override
            public Set<FineTuple> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zrevrangeByScoreWithScores(key, max, min, offset, count);
            }
        });
    }

    /**
     * Removes members by rank range on the store side and returns the store's Long reply.
     */
    public Long zremrangeByRank(final byte[] key, final long start, final long end) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zremrangeByRank(key, start, end);
            }
        });
    }

    /**
     * Length of the string value at the key, as reported by the store.
     */
    public Long strlen(final byte[] key) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).strlen(key);
            }
        });
    }

    /**
     * Head insert passed to the store as lpushx, with all values in one call.
     */
    public Long lpushx(final byte[] key, final byte[]... string) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).lpushx(key, string);
            }
        });
    }

    /**
     * Sent as persist for the key; the Long is the store's reply.
     */
    public Long persist(final byte[] key) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).persist(key);
            }
        });
    }

    /**
     * Tail insert passed to the store as rpushx.
     */
    public Long rpushx(final byte[] key, final byte[]... string) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).rpushx(key, string);
            }
        });
    }


    /**
     * Round-trips the bytes through a borrowed connection; the store returns what it was sent.
     */
    public byte[] echo(final byte[] string) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).echo(string);
            }
        });
    }

    /**
     * FineListPosition picks the side of the pivot where value is inserted.
     */
    public Long linsert(final byte[] key, final FineListPosition where,
                        final byte[] pivot, final byte[] value) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).linsert(key, where,
                        pivot, value);
            }
        });
    }

    /**
     * Overwrites bytes starting at a long offset; the Long is the store's reply.
     */
    public Long setrange(final byte[] key, final long offset, final byte[] value) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).setrange(key, offset, value);
            }
        });
    }

    /**
     * Long-offset range read of a string value, returned as raw bytes.
     */
    public byte[] getrange(final byte[] key, final long startOffset,
                           final long endOffset) {
        return execute(new AccessActionCallback<byte[]>() {
            @Override
            public byte[] doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).getrange(key, startOffset, endOffset);
            }
        });
    }

    /**
     * Flattens keys and args into one array and sends the key count as decimal text. Example: 2
     * keys and 1 arg give keyCount "2" and params [k1, k2, a1]. Null lists throw
     * NullPointerException at size.
     */
    public Object eval(final byte[] script, final List<byte[]> keys, final List<byte[]> args) {
        return eval(script, toByteArray(keys.size()), getParamsWithBinary(keys, args));
    }

    /**
     * Static and stateless: keys fill the first keyCount slots and args follow in list order; the
     * element arrays are shared, not copied.
     */
    protected static byte[][] getParamsWithBinary(final List<byte[]> keys, final List<byte[]> args) {
        final int keyCount = keys.size();
        final int argCount = args.size();

        byte[][] params = new byte[keyCount + argCount][];
        for (int i = 0; i < keyCount; i++) {
            params[i] = keys.get(i);
        }

        for (int i = 0; i < argCount; i++) {
            params[keyCount + i] = args.get(i);
        }

        return params;
    }

    /**
     * The only eval overload that reaches the store; the others convert their arguments and end up
     * here.
     */
    public Object eval(final byte[] script, final byte[] keyCount, final byte[]... params) {
        return execute(new AccessActionCallback<Object>() {
            @Override
            public Object doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).eval(script, keyCount, params);
            }
        });
    }

    /**
     * Converts the int key count to decimal text, for example 0 becomes "0", before delegating.
     */
    public Object eval(final byte[] script, final int keyCount, final byte[]... params) {
        return eval(script, toByteArray(keyCount), params);
    }

    /**
     * Script with no keys and no arguments: key count 0 and an empty params array.
     */
    public Object eval(final byte[] script) {
        return eval(script, 0, new byte[0][]);
    }

    /**
     * The ttl is an int passed unchanged alongside the serialized bytes.
     */
    public String restore(final byte[] key, final int ttl, final byte[] serializedValue) {
        return execute(new AccessActionCallback<String>() {
            @Override
            public String doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).restore(key, ttl, serializedValue);
            }
        });
    }

    /**
     * Millisecond form of expire, with a long duration.
     */
    public Long pexpire(final byte[] key, final long milliseconds) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).pexpire(key, milliseconds);
            }
        });
    }

    /**
     * Millisecond form of expireAt, taking an absolute timestamp.
     */
    public Long pexpireAt(final byte[] key, final long millisecondsTimestamp) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).pexpireAt(key, millisecondsTimestamp);
            }
        });
    }

    /**
     * Remaining lifetime in milliseconds, as reported by the store.
     */
    public Long pttl(final byte[] key) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).pttl(key);
            }
        });
    }

    /**
     * No key argument: the scan is described only by FineScanParams, and the result holds String
     * entries.
     */
    public FineScanResult<String> scan(final FineScanParams fineScanParams) {
        return execute(new AccessActionCallback<FineScanResult<String>>() {
            @Override
            public FineScanResult<String> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).scan(fineScanParams);
            }
        });
    }

    /**
     * Uses a new default FineScanParams on each call.
     */
    public FineScanResult<Map.Entry<byte[], byte[]>> hscan(final byte[] key, final byte[] cursor) {
        return hscan(key, cursor, new FineScanParams());
    }

    /**
     * One scan step per call; the caller supplies the cursor for each following step.
     */
    public FineScanResult<Map.Entry<byte[], byte[]>> hscan(final byte[] key, final byte[] cursor, final FineScanParams params) {
        return execute(new AccessActionCallback<FineScanResult<Map.Entry<byte[], byte[]>>>() {
            @Override
            public FineScanResult<Map.Entry<byte[], byte[]>> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).hscan(key, cursor, params);
            }
        });
    }

    /**
     * Convenience form with default scan parameters.
     */
    public FineScanResult<byte[]> sscan(final byte[] key, final byte[] cursor) {
        return sscan(key, cursor, new FineScanParams());
    }

    /**
     * Returns raw members for one cursor step.
     */
    public FineScanResult<byte[]> sscan(final byte[] key, final byte[] cursor, final FineScanParams params) {
        return execute(new AccessActionCallback<FineScanResult<byte[]>>() {
            @Override
            public FineScanResult<byte[]> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).sscan(key, cursor, params);
            }
        });
    }

    /**
     * Convenience form with default scan parameters.
     */
    public <T> FineScanResult<T> zscan(final byte[] key, final byte[] cursor) {
        return zscan(key, cursor, new FineScanParams());
    }

    /**
     * The element type T is chosen by the caller and not checked here; a wrong choice fails where
     * the elements are read.
     */
    public <T> FineScanResult<T> zscan(final byte[] key, final byte[] cursor, final FineScanParams params) {
        return execute(new AccessActionCallback<FineScanResult<T>>() {
            @Override
            public FineScanResult<T> doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).zscan(key, cursor, params);
            }
        });
    }

    /**
     * Removes elements equal to value; the count is passed unchanged and its sign is read by the
     * store.
     */
    public Long lrem(final byte[] key, final long count, final byte[] value) {
        return execute(new AccessActionCallback<Long>() {
            @Override
            public Long doInServer(ResourceHolder resourceHolder) {
                return ((FineStore) resourceHolder.getResource()).lrem(key, count, value);
            }
        });
    }

    /**
     * All command wrappers in this class go through here, using the pool given at construction.
     */
    public <T> T execute(AccessActionCallback<T> callback) {
        return execute(pool, callback);
    }


    /**
     * A null connection throws before the try, so nothing needs closing in that case. Once a
     * connection is borrowed, close runs in finally even when the callback throws, so the
     * connection is released on both paths; the callback must not keep it after returning.
     */
    public <T> T execute(FineStorePool pool, AccessActionCallback<T> callback) {
        final FineStore jedis = pool.getResource();
        if (jedis == null) {
            throw new RuntimeException("Redis pool connection error");
        }
        try {
            // Each call builds a new holder whose getResource returns this one borrowed
            // connection, so callbacks cast it to FineStore.
            return callback.doInServer(new ResourceHolder() {
                @Override
                public Object getResource() {
                    return jedis;
                }
            });
        } finally {
            jedis.close();
        }
    }

    /**
     * Looks up script text by id through the client; nothing is cached in this object.
     */
    public String getScriptById(String id) {

        return collectionsClient.getScriptById(id);
    }

    /**
     * Same lookup, with an encoding argument passed through to the client.
     */
    public String getScriptById(String id, String encode) {

        return collectionsClient.getScriptById(id, encode);
    }

    /**
     * name already contains keyPrefix, so the prefix appears twice. Example: prefix "fr" and
     * originalName "users" give name "frusers" and save name "fr:{frusers}".
     */
    public String getSaveName() {
        return prefixName(this.keyPrefix, this.name);
    }

    /**
     * Read from the client on each call, unlike codec, keyPrefix and nodeId, which are captured at
     * construction.
     */
    public RedisCollectionConfig getConfig() {
        return collectionsClient.getConfig();
    }

    /**
     * The prefix captured in init, not re-read from the config.
     */
    public String getKeyPrefix() {
        return keyPrefix;
    }

    /**
     * The pool given at construction, used by the one-argument execute.
     */
    public FineStorePool getPool() {
        return pool;
    }
}
