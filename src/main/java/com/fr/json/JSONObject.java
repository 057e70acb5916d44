/*
 * Keeps a JSON object as a string-keyed map, a LinkedHashMap when built here, so keys keep put
 * order. Text is decoded first by EmbedJson into a Map; on a DecodeException a lenient parser
 * reads it through a JSONTokener, which calls back into the package-private constructor for nested
 * objects, so parent and child share one read position. Reads go through EmbedJsonUtils.getValue
 * or the Objects conversions, and getJSONObject and optJSONObject wrap a raw Map without copying,
 * so both edit the same storage. Writes wrap nested Maps and Collections and remove keys given
 * null. Equality compares contents, and compares numbers of different boxed types by value.
 */
package com.fr.json;

import com.fr.json.revise.DecodeException;
import com.fr.json.revise.EmbedJson;
import com.fr.json.revise.EmbedJsonUtils;
import com.fr.json.revise.Objects;
import com.fr.stable.AssistUtils;
import com.fr.stable.CommonCodeUtils;
import com.fr.stable.Primitive;
import com.fr.third.org.apache.commons.codec.binary.Base64;
import com.fr.util.Copyable;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JSON对象, 按放入的顺序保存键值, 需保证序列化兼容
 */
public class JSONObject implements JSONExpandable<Map.Entry<String, Object>>, Copyable {

    /**
     * Kept fixed so stored instances stay readable; map is the only instance field and so the
     * whole serialized state.
     */
    private static final long serialVersionUID = -2461271460393549617L;

    /**
     * 解析文本中的null, 编码时写为null
     */
    public static final Object NULL = new Null();

    /**
     * 共用的空对象; 所有取得它的地方共用同一个实例, 不要往里面放值
     */
    public static final JSONObject EMPTY = new JSONObject();

    /**
     * The whole state of the object; it may be a map handed in by a caller or produced by the
     * decoder, and fromJson and cjkEncode replace it outright rather than editing it.
     */
    private Map<String, Object> map;

    /**
     * 创建对象
     *
     * @return 对象
     */
    public static JSONObject create() {
        return new JSONObject();
    }

    /**
     * 用给定的映射创建对象
     *
     * @param map 映射
     * @return 对象
     */
    public static JSONObject create(Map<String, Object> map) {
        return new JSONObject(map);
    }

    /**
     * 创建一个空的JSON对象
     */
    public JSONObject() {
        map = new LinkedHashMap<String, Object>();
    }

    /**
     * 直接使用给定映射创建, 之后通过任一引用的修改对两者都可见; null得到空对象
     */
    public JSONObject(Map map) {
        // The raw Map type lets any map in unchecked, so nothing here checks that its keys are
        // strings.
        this.map = map == null ? new LinkedHashMap<String, Object>() : map;
    }

    /**
     * 从JSON文本创建, 先严格解析, 不合法时用宽松的解析器
     *
     * @param src JSON文本
     * @throws JSONException 文本不是对象
     */
    public JSONObject(String src) throws JSONException {
        // Parsing happens in fromJson; text the strict decoder rejects with DecodeException is
        // retried by the lenient parser, whose syntax errors carry the failing position.
        fromJson(src);
    }

    /**
     * 从JSON对象中复制指定的键
     *
     * @param jo    JSON对象
     * @param names 键
     */
    public JSONObject(JSONObject jo, String[] names) {
        this();
        for (String name : names) {
            // Stores the value as opt returns it, after getValue, not the raw entry; names missing
            // from jo, or whose opt result is null, are skipped.
            Object value = jo.opt(name);
            if (value != null) {
                map.put(name, value);
            }
        }
    }

    /**
     * Nested entry point: nextValue steps back onto '{' and calls this, so the parse uses the
     * caller's tokener position and leaves it just past the closing '}'.
     */
    JSONObject(JSONTokener x) throws JSONException {
        this();
        parser(x);
    }

    private void fromJson(String src) {
        try {
            map = EmbedJson.decodeValue(src, Map.class);
            // A null decode result is sent down the lenient path by throwing the same exception
            // the decoder uses.
            if (map == null) {
                throw new DecodeException("null");
            }
        } catch (DecodeException e) {
            // map is still null here, because it has no initializer and the decode either threw or
            // returned null, so without this the first put in parser would throw
            // NullPointerException.
            map = new LinkedHashMap<String, Object>();
            parser(new JSONTokener(src));
        }
    }

    /**
     * 宽松语法: 键可不带引号, 键值可用":"、"="或"=>"分隔, 键值对可用","或";"分隔, 允许末尾多余的分隔符
     */
    private void parser(JSONTokener x) {
        // For {a=>1; b:'x';} this stores key a with the value parsed from 1 and key b with the
        // string x; the ';' before '}' is accepted as a trailing separator.
        if (x.nextClean() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        for (; ; ) {
            char c = x.nextClean();
            // '}' can only be met here in the first round, as in {} or { }, because a separator
            // already checks for '}' before the next round.
            switch (c) {
                case 0:
                    throw x.syntaxError("A JSONObject text must end with '}'");
                case '}':
                    return;
                default:
                    x.back();
            }
            // String.valueOf keeps whatever the key helper returns, so a null from it becomes the
            // key "null".
            String key = String.valueOf(x.nextKey());

            c = x.nextClean();
            // '=' may be followed by '>' to form '=>'; any other char is pushed back so that in
            // a=1 the value starts at 1.
            if (c == '=') {
                if (x.next() != '>') {
                    x.back();
                }
            } else if (c != ':') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            Object value = x.nextValue();
            // A parsed null is stored as a real null entry, not as NULL, so has(key) is true while
            // getString gives null; put would instead remove the key.
            map.put(key, NULL.equals(value) ? null : value);

            // Only ',', ';' or '}' may follow a value; a separator directly followed by '}' ends
            // the object, otherwise the peeked char is pushed back for the next key.
            switch (x.nextClean()) {
                case ';':
                case ',':
                    if (x.nextClean() == '}') {
                        return;
                    }
                    x.back();
                    break;
                case '}':
                    return;
                default:
                    throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    /**
     * 底层映射, 修改它即修改本对象
     *
     * @return 映射
     */
    public Map<String, Object> getMap() {
        return map;
    }

    /**
     * 取值, Map包装成JSONObject, List包装成JSONArray; 没有该键时为null
     *
     * @param key 键
     * @return 值
     */
    public Object getValue(String key) {
        return EmbedJsonUtils.getValue(map.get(key));
    }

    /**
     * 取值, 没有该键时抛出异常
     *
     * @param key 键
     * @return 值
     * @throws JSONException 没有该键
     */
    public Object get(String key) throws JSONException {
        // containsKey rather than a null test, so a key mapped to null passes and get returns
        // getValue of null instead of throwing.
        if (!map.containsKey(key)) {
            throw new JSONException("JSONObject[" + EmbedJsonUtils.quote(key) + "] not found.");
        }
        return getValue(key);
    }

    /**
     * 取值, 没有该键时为null
     */
    public Object opt(String key) {
        // A null key returns null without touching the map.
        return key == null ? null : getValue(key);
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    /**
     * 值为null(或没有该键)
     */
    public boolean isNull(String key) {
        Object o = map.get(key);
        // Three forms count as null: an absent key or null entry, Primitive.NULL, and any Null
        // instance, since NULL.equals accepts all of them.
        return o == null || o == Primitive.NULL || NULL.equals(o);
    }

    public String getString(String key) {
        Object o = map.get(key);
        // Unlike optString, the NULL marker is not replaced by a default here; its toString gives
        // the text null.
        return o == null ? null : o.toString();
    }

    public Integer getNumberOfInteger(String key) {
        return Objects.object2Integer(map.get(key));
    }

    public Long getNumberOfLong(String key) {
        return Objects.object2Long(map.get(key));
    }

    public Double getNumberOfDouble(String key) {
        return Objects.object2Double(map.get(key));
    }

    public Float getNumberOfFloat(String key) {
        return Objects.object2Float(map.get(key));
    }

    public Boolean getObjectBoolean(String key) {
        return Objects.object2Boolean(map.get(key));
    }

    public boolean getBoolean(String key) throws JSONException {
        // A null conversion result becomes false rather than an exception; getInt, getLong and
        // getDouble likewise fall back to zero.
        Boolean value = getObjectBoolean(key);
        return value == null ? false : value;
    }

    public int getInt(String key) throws JSONException {
        Integer n = getNumberOfInteger(key);
        return n == null ? 0 : n;
    }

    public long getLong(String key) throws JSONException {
        Long n = getNumberOfLong(key);
        return n == null ? 0L : n;
    }

    public double getDouble(String key) throws JSONException {
        Double n = getNumberOfDouble(key);
        return n == null ? 0D : n;
    }

    /**
     * 获取JSONObject值, Map会被包装成JSONObject
     */
    public JSONObject getJSONObject(String key) {
        // A Map is wrapped around the same storage, so edits through the result change this
        // object; a String is parsed into a new detached object; a missing key gives null; any
        // other type fails the cast with ClassCastException.
        Object o = map.get(key);
        if (o instanceof Map) {
            return new JSONObject((Map) o);
        }
        if (o instanceof String) {
            return new JSONObject((String) o);
        }
        return (JSONObject) o;
    }

    /**
     * 获取JSONArray值, List会被包装成JSONArray
     */
    public JSONArray getJSONArray(String key) {
        // A List is wrapped, a String is parsed into a new array, a missing key gives null, and
        // other types fail the cast with ClassCastException.
        Object o = map.get(key);
        if (o instanceof List) {
            return new JSONArray((List) o);
        }
        if (o instanceof String) {
            return new JSONArray((String) o);
        }
        return (JSONArray) o;
    }

    /**
     * 字符串值, 没有该键或为null时为空串
     */
    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object o = map.get(key);
        // Both a null entry and the NULL marker give the default.
        return o == null || NULL.equals(o) ? defaultValue : o.toString();
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        Integer n = getNumberOfInteger(key);
        return n == null ? defaultValue : n;
    }

    public long optLong(String key) {
        return optLong(key, 0L);
    }

    public long optLong(String key, long defaultValue) {
        Long n = getNumberOfLong(key);
        return n == null ? defaultValue : n;
    }

    public double optDouble(String key) {
        // NaN instead of 0, so a caller can tell a missing or unconvertible number from a stored
        // zero with Double.isNaN.
        return optDouble(key, Double.NaN);
    }

    public double optDouble(String key, double defaultValue) {
        Double n = getNumberOfDouble(key);
        return n == null ? defaultValue : n;
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Boolean value = getObjectBoolean(key);
        return value == null ? defaultValue : value;
    }

    /**
     * JSONObject值, 不是对象时为null
     */
    public JSONObject optJSONObject(String key) {
        Object o = map.get(key);
        if (o instanceof Map) {
            return new JSONObject((Map) o);
        }
        // Unlike getJSONObject, a String is not parsed and any non-object value gives null instead
        // of throwing.
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    /**
     * JSONArray值, 不是数组时为null
     */
    public JSONArray optJSONArray(String key) {
        Object o = map.get(key);
        if (o instanceof List) {
            return new JSONArray((List) o);
        }
        // Same rule as optJSONObject: strings are not parsed and anything else gives null.
        return o instanceof JSONArray ? (JSONArray) o : null;
    }

    /**
     * 放入值, 已有的键被替换; 值为null时移除该键
     *
     * @param key   键
     * @param value 值
     * @return 对象本身
     * @throws JSONException 键为null或数字不合法
     */
    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        // Null removes rather than stores, so put never creates a null entry; such entries come
        // from parsed text, putAll or a map given to the constructor.
        if (value == null) {
            map.remove(key);
            return this;
        }
        // Validity is checked before any change, so a rejected value leaves the map as it was.
        EmbedJsonUtils.testValidity(value);
        // Plain Maps and Collections are wrapped so later reads see JSON types; the Map wrapper
        // shares the caller's map, so later edits to that map show up here.
        if (value instanceof Map && !(value instanceof JSONObject)) {
            value = new JSONObject((Map) value);
        } else if (value instanceof Collection && !(value instanceof JSONArray)) {
            value = new JSONArray((Collection) value);
        }
        map.put(key, value);
        return this;
    }

    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, double value) throws JSONException {
        return put(key, Double.valueOf(value));
    }

    public JSONObject put(String key, Collection value) throws JSONException {
        // The (Object) cast sends the wrapped array to the general put; a null collection removes
        // the key.
        return put(key, (Object) (value == null ? null : new JSONArray(value)));
    }

    public JSONObject put(String key, Map value) throws JSONException {
        return put(key, (Object) (value == null ? null : new JSONObject(value)));
    }

    /**
     * 放入另一个对象的全部键值
     */
    public JSONObject putAll(JSONObject other) {
        if (other != null) {
            // Entries are copied as they are: no validity check, no wrapping, and null values are
            // kept, unlike put.
            map.putAll(other.map);
        }
        return this;
    }

    /**
     * 放入映射的全部键值
     */
    public JSONObject putAll(Map<String, ?> other) {
        if (other != null) {
            map.putAll(other);
        }
        return this;
    }

    /**
     * 把值加入该键的数组, 没有该键时新建数组
     */
    public JSONObject append(String key, Object value) throws JSONException {
        // The value is checked even when the key is new; an absent key gets a one-element array
        // through put, and an existing array gets the value added and is stored back.
        EmbedJsonUtils.testValidity(value);
        Object o = opt(key);
        if (o == null) {
            put(key, new JSONArray().put(value));
        } else if (o instanceof JSONArray) {
            map.put(key, ((JSONArray) o).put(value));
        } else {
            // Any other existing value, such as a string, fails rather than being turned into an
            // array.
            throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
        }
        return this;
    }

    /**
     * 移除键
     *
     * @return 原来的值
     */
    public Object remove(String key) {
        return EmbedJsonUtils.getValue(map.remove(key));
    }

    public JSONObject clear() {
        map.clear();
        return this;
    }

    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    /**
     * 全部键组成的数组, 没有键时为null
     */
    public JSONArray names() {
        // Null instead of an empty array, so callers must test before iterating.
        if (map.isEmpty()) {
            return null;
        }
        // A snapshot: keys added or removed later do not show in the returned array.
        return new JSONArray(new ArrayList<Object>(map.keySet()));
    }

    public int length() {
        return map.size();
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * 遍历全部键值, 值中的Map、List被包装成JSONObject、JSONArray; 通过迭代器可以删除键值
     */
    @Override
    public Iterator<Map.Entry<String, Object>> iterator() {
        final Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        return new Iterator<Map.Entry<String, Object>>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Map.Entry<String, Object> next() {
                Map.Entry<String, Object> entry = it.next();
                Object value = entry.getValue();
                Object wrapped = EmbedJsonUtils.getValue(value);
                // Entries whose value getValue replaces come back as immutable copies, so setValue
                // on them throws UnsupportedOperationException, while unchanged entries are the
                // map's own; remove always acts on the map.
                if (wrapped != value) {
                    return new AbstractMap.SimpleImmutableEntry<String, Object>(entry.getKey(), wrapped);
                }
                return entry;
            }

            @Override
            public void remove() {
                it.remove();
            }
        };
    }

    /**
     * 对字符串值做CJK编码, 返回本身
     */
    public JSONObject cjkEncode() {
        // Builds a new map instead of editing in place, so a map shared with a caller or another
        // wrapper stops being shared; only top-level String values are encoded, nested objects
        // keep their text.
        Map<String, Object> encoded = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            encoded.put(entry.getKey(), value instanceof String ? CommonCodeUtils.cjkEncode((String) value) : value);
        }
        map = encoded;
        return this;
    }

    /**
     * 编码成JSON
     */
    public String encode() {
        return EmbedJson.encode(map);
    }

    /**
     * 美化编码结果
     */
    public String encodePrettily() {
        return EmbedJson.encodePrettily(map);
    }

    @Override
    public JSONObject copy() {
        // Each value goes through EmbedJson.checkAndCopy, so the depth of the copy rests on that
        // method; the result is a LinkedHashMap in the same key order whatever this map's type.
        Map<String, Object> copied = new LinkedHashMap<String, Object>(map.size());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copied.put(entry.getKey(), EmbedJson.checkAndCopy(entry.getValue(), true));
        }
        return new JSONObject(copied);
    }

    @Override
    public String toString() {
        return encode();
    }

    /**
     * 带缩进的文本, indentFactor大于0时美化
     */
    public String toString(int indentFactor) {
        // Zero or negative gives compact text; indentFactor only picks the style, not the indent
        // width.
        return indentFactor > 0 ? encodePrettily() : encode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // JSONObject.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return objectEquals(map, o);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    static boolean objectEquals(Map<?, ?> m1, Object o2) {
        Map<?, ?> m2;
        // o2 may also be a plain Map, which happens when equals below compares a value against a
        // Map.
        if (o2 instanceof JSONObject) {
            m2 = ((JSONObject) o2).map;
        } else if (o2 instanceof Map) {
            m2 = (Map<?, ?>) o2;
        } else {
            return false;
        }
        if (m1.size() != m2.size()) {
            return false;
        }
        for (Map.Entry<?, ?> entry : m1.entrySet()) {
            Object value = entry.getValue();
            // A null in m1 matches only a key of m2 holding null or a Null marker; containsKey is
            // needed because get also gives null for an absent key, so {a:null} does not equal
            // {b:null}.
            if (value == null) {
                if (!NULL.equals(m2.get(entry.getKey())) || !m2.containsKey(entry.getKey())) {
                    return false;
                }
            } else if (!equals(value, m2.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 比较两个JSON值: 对象与映射、数组与列表按内容比较, 数字按数值比较
     *
     * @param o1 值, 非null
     * @param o2 值
     * @return 是否相等
     */
    static boolean equals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        // o1 decides the kind: objects and arrays are compared by content against any Map or List
        // on the other side.
        if (o1 instanceof JSONObject) {
            return objectEquals(((JSONObject) o1).map, o2);
        }
        if (o1 instanceof Map) {
            return objectEquals((Map<?, ?>) o1, o2);
        }
        if (o1 instanceof JSONArray) {
            return JSONArray.arrayEquals(((JSONArray) o1).getList(), o2);
        }
        if (o1 instanceof List) {
            return JSONArray.arrayEquals((List<?>) o1, o2);
        }
        // Numbers of different classes compare by value: if either is Double, Float or BigDecimal
        // both become BigDecimal from their text, so Integer 2 equals Double 2.0; otherwise
        // longValue is compared, so Integer 7 equals Long 7.
        if (o1 instanceof Number && o2 instanceof Number && o1.getClass() != o2.getClass()) {
            Number n1 = (Number) o1;
            Number n2 = (Number) o2;
            if (isDecimal(n1) || isDecimal(n2)) {
                return new BigDecimal(n1.toString()).compareTo(new BigDecimal(n2.toString())) == 0;
            }
            return n1.longValue() == n2.longValue();
        }
        // o1 must be non-null; objectEquals passes only non-null values.
        return o1.equals(o2);
    }

    private static boolean isDecimal(Number n) {
        return n instanceof Double || n instanceof Float || n instanceof BigDecimal;
    }

    /**
     * 解析文本中null的类型, 与null及自身相等
     */
    private static final class Null implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public boolean equals(Object object) {
            // Equal to null as well, which lets NULL.equals(x) test for an absent value and the
            // marker in one call, as isNull and optString do.
            return object == null || object == this || object instanceof Null;
        }

        @Override
        public int hashCode() {
            // A constant hash fits equals treating every Null instance as one value.
            return 0;
        }

        @Override
        public String toString() {
            return "null";
        }

        /**
         * Swaps a deserialized copy for the shared NULL, so identity checks such as o == NULL
         * still work after a round trip.
         */
        private Object readResolve() {
            return NULL;
        }
    }
}
