/*
 * Mutable JSON array over a Java list of raw stored forms: strings, boxed numbers, booleans,
 * nested JSONObject/JSONArray or raw Map/List values, and nulls. Typed add methods reject null and
 * normalise their input, while put methods store values as given. Reads convert through Objects
 * and EmbedJsonUtils and wrap Map and List elements; opt variants return defaults for out-of-range
 * indexes. Text is decoded by EmbedJson first, with a lenient JSONTokener parser as the fallback.
 */
package com.fr.json;

import com.fr.common.annotations.Compatible;
import com.fr.common.annotations.constant.CompatibleType;
import com.fr.json.revise.DecodeException;
import com.fr.json.revise.EmbedJson;
import com.fr.json.revise.EmbedJsonUtils;
import com.fr.json.revise.Objects;
import com.fr.stable.AssistUtils;
import com.fr.stable.CommonCodeUtils;
import com.fr.stable.Primitive;
import com.fr.third.org.apache.commons.codec.binary.Base64;
import com.fr.util.Copyable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON数组, 需保证序列化兼容
 */
@Compatible(type = CompatibleType.SERIALIZED)
public class JSONArray implements JSONExpandable<Object>, Copyable {

    /**
     * Fixed because the class is serialized; changing it stops previously serialized arrays from
     * deserializing.
     */
    private static final long serialVersionUID = 5977665011194633039L;
    /**
     * Can be a caller's list or one returned by EmbedJson, and getList hands it out directly, so
     * this array does not always own it alone.
     */
    private List<Object> list = new ArrayList<Object>();

    /**
     * 创建数组
     *
     * @return 数组
     */

    public static JSONArray create() {
        return new JSONArray();
    }

    /**
     * 创建数组
     *
     * @param map 属性映射
     * @return 数组
     */

    public static JSONArray create(Map<String, Object> map) {
        // Keeps only the map's values, in the map's iteration order, copied into a new list; the
        // keys are dropped.
        return new JSONArray(map.values());
    }

    /**
     * 列表或数组创建JSONArray
     *
     * @param col 容器
     * @return JSONArray
     */

    public static JSONArray create(Collection col) {
        return new JSONArray(col);
    }

    /**
     * 创建一个空的JSON数组
     */
    public JSONArray() {
        list = new ArrayList<Object>();
    }

    /**
     * 直接使用给定列表创建
     */
    public JSONArray(List list) {
        // Shares the given list instead of copying it, so later changes on either side show in
        // both; getJSONArray and copy use this to wrap a list without copying it.
        this.list = list;
    }

    /**
     * 创建JSONArray
     *
     * @param collection 容器
     */
    public JSONArray(Collection collection) {
        // Overload resolution sends List-typed arguments to the sharing constructor above, so this
        // copying path serves other Collection types such as Map.values(); null gives an empty
        // array.
        this.list = (collection == null) ? new ArrayList<Object>() : new ArrayList<Object>(collection);
    }

    /**
     * Non-array objects are rejected; array elements, primitive ones included, are read by
     * reflection and each goes through add(Object), so a null element fails its non-null check.
     */
    public JSONArray(Object arr) throws JSONException {
        if (arr.getClass().isArray()) {
            for (int i = 0, len = Array.getLength(arr); i < len; i++) {
                add(Array.get(arr, i));
            }
        } else {
            throw new JSONException("JSONArray initial value should be a string or collection or array.");
        }
    }

    JSONArray(JSONTokener x) {
        this.list = new ArrayList<Object>();
        this.parser(x);
    }

    /**
     * 创建JSONArray
     *
     * @param src 源
     */

    public JSONArray(String src) {
        fromJson(src);
    }

    /**
     * 获得字符串值
     *
     * @param index 索引
     * @return 值
     */

    public String getString(int index) {
        // Any non-null element is turned into text with toString, so a Long comes back as its
        // digits and a nested JSONArray as its encoded JSON.
        Object o = list.get(index);

        return o == null ? null : o.toString();
    }

    public Integer getNumberOfInteger(int index) {
        return Objects.object2Integer(list.get(index));
    }

    public Long getNumberOfLong(int index) {
        return Objects.object2Long(list.get(index));
    }

    public Double getNumberOfDouble(int index) {
        return Objects.object2Double(list.get(index));
    }

    public Float getNumberOfFloat(int index) {
        return Objects.object2Float(list.get(index));
    }

    public Boolean getObjectBoolean(int index) {
        return Objects.object2Boolean(list.get(index));
    }

    /**
     * 获取JSONObject值, Map会被包装成JSONObject
     *
     * @param index 索引
     * @return 值
     */
    public JSONObject getJSONObject(int index) {
        Object o = list.get(index);
        // A raw Map is wrapped on every call without being stored back; null returns null, and any
        // other type that is not a JSONObject fails the cast with ClassCastException.
        if (o instanceof Map) {
            o = new JSONObject((Map) o);
        }

        return (JSONObject) o;
    }

    /**
     * 获取JSONArray值, List会被包装成JSONArray
     *
     * @param index 索引
     * @return 值
     */
    public JSONArray getJSONArray(int index) {
        Object o = list.get(index);
        // A List element is wrapped by the sharing constructor, so edits through the returned
        // array change the stored list; other non-JSONArray types fail the cast.
        if (o instanceof List) {
            o = new JSONArray((List) o);
        }

        return (JSONArray) o;
    }

    public byte[] getBinary(int index) {
        // Reverses add(byte[]): the element must be the Base64 string stored there, otherwise the
        // cast throws.
        String value = (String) list.get(index);
        if (value == null) {
            return null;
        }
        return Base64.decodeBase64(value);
    }

    public Date getInstant(int index) {
        String value = (String) list.get(index);
        if (value == null) {
            return null;
        }
        return EmbedJsonUtils.to(value);
    }

    public Object getValue(int index) {
        Object o = list.get(index);

        // get and opt read through here, and the iterator applies the same conversion, so every
        // read path sees elements in one converted form.
        return EmbedJsonUtils.getValue(o);
    }

    public boolean hasNull(int index) {
        return list.get(index) == null;
    }

    public JSONArray add(Enum value) {
        // Every typed add rejects null through requireNonNull, leaving addNull as the only add
        // that stores null; an enum is stored by name, so it reads back as a String.
        AssistUtils.requireNonNull(value);

        list.add(value.name());
        return this;
    }

    public JSONArray add(CharSequence value) {
        AssistUtils.requireNonNull(value);

        list.add(value.toString());
        return this;
    }

    public JSONArray add(String value) {
        AssistUtils.requireNonNull(value);

        list.add(value);
        return this;
    }

    public JSONArray add(Integer value) {
        AssistUtils.requireNonNull(value);

        list.add(value);
        return this;
    }


    public JSONArray add(Long value) {
        AssistUtils.requireNonNull(value);

        list.add(value);
        return this;
    }

    public JSONArray add(long value) {
        return add(new Long(value));
    }

    public JSONArray add(Double value) {
        AssistUtils.requireNonNull(value);

        list.add(value);
        return this;
    }

    public JSONArray add(double value) {
        return add(new Double(value));
    }

    public JSONArray add(Float value) {
        AssistUtils.requireNonNull(value);

        list.add(value);
        return this;
    }

    public JSONArray add(float value) {
        return add(new Float(value));
    }

    public JSONArray add(Boolean value) {
        AssistUtils.requireNonNull(value);

        list.add(value);
        return this;
    }

    public JSONArray add(boolean value) {
        return add(Boolean.valueOf(value));
    }

    public JSONArray addNull() {
        list.add(null);
        return this;
    }

    public JSONArray add(JSONObject value) {
        AssistUtils.requireNonNull(value);

        list.add(value);
        return this;
    }

    public JSONArray add(JSONArray value) {
        AssistUtils.requireNonNull(value);

        list.add(value);
        return this;
    }

    public JSONArray add(byte[] value) {
        AssistUtils.requireNonNull(value);

        // 以Base64字符串存放, 与getBinary对应
        list.add(Base64.encodeBase64String(value));
        return this;
    }

    /**
     * 一个instant类型
     *
     * @param value 值
     * @return 对象
     */

    public JSONArray add(Date value) {
        AssistUtils.requireNonNull(value);

        // Stored as the string produced by EmbedJsonUtils.from, which getInstant turns back into a
        // Date.
        list.add(EmbedJsonUtils.from(value));
        return this;
    }

    public JSONArray add(Object value) {
        AssistUtils.requireNonNull(value);

        Object copy = EmbedJson.checkAndCopy(value, false);

        list.add(copy);
        return this;
    }

    public JSONArray addAll(JSONArray another) {
        AssistUtils.requireNonNull(another);

        // Appends the other array's raw elements by reference, so nested JSONObject or JSONArray
        // values become shared between the two arrays.
        list.addAll(another.list);
        return this;
    }

    public boolean contains(Object value) {
        return list.contains(value);
    }

    public boolean remove(Object value) {
        // An int argument picks remove(int) below instead, so removing an Integer value needs a
        // boxed argument.
        return list.remove(value);
    }

    public Object remove(int index) {
        Object o = list.remove(index);
        // Wraps a removed Map or ArrayList as the getters do; other List types come back
        // unwrapped, whereas getJSONArray wraps any List.
        if (o instanceof Map) {
            return new JSONObject((Map) o);
        }
        if (o instanceof ArrayList) {
            return new JSONArray((List) o);
        }
        return o;
    }

    /**
     * 长度
     */

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * 转换成列表
     *
     * @return 列表
     */

    public List getList() {
        // Returns the live backing list, not a copy; changes made through it change this array.
        return list;
    }

    public JSONArray clear() {
        list.clear();

        return this;
    }

    /**
     * 迭代器
     *
     */

    public Iterator<Object> iterator() {
        return new Iter(list.iterator());
    }

    /**
     * 编码成JSON
     *
     * @return json
     */

    public String encode() {

        return EmbedJson.encode(list);
    }

    /**
     * 美化编码结果
     *
     * @return json
     */

    public String encodePrettily() {

        return EmbedJson.encodePrettily(list);
    }

    @Override
    public JSONArray copy() {
        // The new list is wrapped by the sharing List constructor, so the copy alone owns it; each
        // element passes through EmbedJson.checkAndCopy with true, where add(Object) passes false.
        List destList = new ArrayList(list.size());
        for (Object el : list) {
            destList.add(EmbedJson.checkAndCopy(el, true));
        }
        return new JSONArray(destList);
    }

    public String toString() {
        return encode();
    }

    public boolean equals(Object o) {
        if (this == o) {

            return true;
        }

        // The exact-class test means a subclass instance never equals a plain JSONArray, even with
        // the same elements.
        if (o == null || getClass() != o.getClass()) {

            return false;
        }

        return arrayEquals(list, o);
    }

    /**
     * Accepts a JSONArray or a plain List as the other side; sizes are checked first, which keeps
     * it2.next from running past the end during the element-by-element walk.
     */
    static boolean arrayEquals(List<?> arr1, Object obj2) {
        List<?> arr2;

        if (obj2 instanceof JSONArray) {
            arr2 = ((JSONArray) obj2).list;
        } else if (obj2 instanceof List) {
            arr2 = ((List<?>) obj2);
        } else {
            return false;
        }

        if (arr1.size() != arr2.size()) {
            return false;
        }

        Iterator<?> it2 = arr2.iterator();

        for (Object o1 : arr1) {
            Object o2 = it2.next();

            // A null element on this side is compared through JSONObject.NULL.equals, so it can
            // match whatever that accepts rather than only another null.
            if (o1 == null) {
                if (!JSONObject.NULL.equals(o2)) {
                    return false;
                }

                continue;
            }

            if (!JSONObject.equals(o1, o2)) {

                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        return list.hashCode();
    }

    private void fromJson(String src) {
        try {

            // If EmbedJson throws DecodeException the field keeps its earlier value, so it is
            // reset to an empty list before the lenient tokener parse appends to it.
            list = EmbedJson.decodeValue(src, List.class);
        } catch (DecodeException e) {
            list = new ArrayList<Object>();
            JSONTokener x = new JSONTokener(src);
            this.parser(x);

        }
    }

    private void parser(JSONTokener x) {
        // Accepts ';' as well as ',' between values, a trailing separator and empty slots.
        // Example: "[1,,2;]" reads 1, an empty slot, 2, then a separator followed by ']', giving
        // [1, null, 2].
        if (x.nextClean() != '[') {
            throw x.syntaxError("A JSONArray text must start with '['");
        }

        if (x.nextClean() == ']') {
            return;
        }

        x.back();

        for (;;) {
            // A separator where a value should be marks an empty slot: it is stored as Java null
            // and the separator is pushed back for the switch below.
            if (x.nextClean() == ',') {
                x.back();
                list.add(null);
            } else {
                x.back();
                Object value = x.nextValue();
                // Parsed JSON null is stored as Primitive.NULL, keeping it distinct from the Java
                // null used for empty slots.
                list.add(JSONObject.NULL.equals(value) ? Primitive.NULL : value);
            }

            switch (x.nextClean()) {
                case ',':
                case ';':
                    // A separator directly before ']' ends the array, so "[1,]" yields just [1].
                    if (x.nextClean() == ']') {
                        return;
                    }
                    x.back();

                    break;
                case ']':
                    return;
                default:
                    throw x.syntaxError("Expected a ',' or ']'");
            }
        }
    }

    public int length() {
        return size();
    }

    /**
     * Despite the throws clause, a null element is returned without error; only an index outside
     * the list throws, from the list itself.
     */
    public Object get(int index) throws JSONException {

        return this.getValue(index);
    }

    public boolean getBoolean(int index) throws JSONException {
        // This getter family turns a null conversion result into false or zero rather than
        // throwing.
        Boolean value = this.getObjectBoolean(index);
        return value == null ? false : value;
    }

    public int getInt(int index) throws JSONException {
        Integer n = this.getNumberOfInteger(index);
        return n == null ? 0 : n;
    }

    public long getLong(int index) throws JSONException {
        Long n = this.getNumberOfLong(index);
        return n == null ? 0L : n;
    }

    public float getFloat(int index) throws JSONException {
        Float n = this.getNumberOfFloat(index);
        return n == null ? 0F : n;
    }

    public double getDouble(int index) throws JSONException {
        Double n = this.getNumberOfDouble(index);
        return n == null ? 0D : n;
    }

    public Object opt(int index) {
        // index > size - 1 is the same as index >= size; for an empty list size - 1 is -1, so
        // every index returns null.
        if (index < 0 || index > list.size() - 1) {
            return null;
        }
        return this.getValue(index);
    }

    public String optString(int index) {
        if (index < 0 || index > list.size() - 1) {

            return null;
        }

        return this.getString(index);
    }

    public String optString(int index, String defaultValue) {
        // Has no range check, unlike optString(int), so an index outside the list throws; only a
        // null element yields defaultValue.
        String n = this.getString(index);
        return n == null ? defaultValue : n;
    }

    public int optInt(int index) {

        if (index < 0 || index > list.size() - 1) {
            return 0;
        }
        Integer n = this.getNumberOfInteger(index);
        return n == null ? 0 : n;
    }

    public int optInt(int index, int defaultValue) {
        if (index < 0 || index > list.size() - 1) {
            return defaultValue;
        }
        Integer n = this.getNumberOfInteger(index);
        return n == null ? defaultValue : n;
    }

    public long optLong(int index) {
        if (index < 0 || index > list.size() - 1) {
            return 0L;
        }
        Long n = this.getNumberOfLong(index);
        return n == null ? 0L : n;
    }

    public long optLong(int index, long defaultValue) {
        if (index < 0 || index > list.size() - 1) {
            return defaultValue;
        }
        Long n = this.getNumberOfLong(index);
        return n == null ? defaultValue : n;
    }

    public double optDouble(int index) {
        if (index < 0 || index > list.size() - 1) {
            return 0D;
        }
        Double n = this.getNumberOfDouble(index);
        return n == null ? 0D : n;
    }

    public double optDouble(int index, double defaultValue) {
        if (index < 0 || index > list.size() - 1) {
            return defaultValue;
        }
        Double n = this.getNumberOfDouble(index);
        return n == null ? defaultValue : n;
    }

    public boolean optBoolean(int index) {
        if (index < 0 || index > list.size() - 1) {
            return false;
        }
        Boolean value = this.getObjectBoolean(index);
        return value == null ? false : value;
    }

    public boolean optBoolean(int index, boolean defaultValue) {
        if (index < 0 || index > list.size() - 1) {
            return defaultValue;
        }
        Boolean value = this.getObjectBoolean(index);
        return value == null ? defaultValue : value;
    }

    public JSONObject optJSONObject(int index) {
        if (index < 0 || index > list.size() - 1) {
            return null;
        }
        return this.getJSONObject(index);
    }

    public JSONArray optJSONArray(int index) {
        if (index < 0 || index > list.size() - 1) {
            return null;
        }
        return this.getJSONArray(index);
    }

    public JSONArray put(Object value) {
        // Stores the value exactly as given, with no null check, copy or validity test; arguments
        // whose static type is Map or Collection take the wrapping overloads below.
        list.add(value);
        return this;
    }

    public JSONArray put(boolean bool) {
        this.put(bool ? Boolean.TRUE : Boolean.FALSE);
        return this;
    }

    public JSONArray put(Collection value) {
        this.put(new JSONArray(value));
        return this;
    }

    public JSONArray put(double value) throws JSONException {
        Double d = Double.valueOf(value);
        EmbedJsonUtils.testValidity(d);
        this.put(d);
        return this;
    }

    public JSONArray put(int value) {
        this.put(new Integer(value));
        return this;
    }

    public JSONArray put(long value) {
        this.put(new Long(value));
        return this;
    }

    public JSONArray put(Map<String, Object> value) {
        this.put(new JSONObject(value));
        return this;
    }

    public JSONArray put(int index, Object value) throws JSONException {
        // Validation runs before the index test. Within range the element is replaced; beyond the
        // end the gap is padded with JSONObject.NULL, e.g. put(4, x) on a 2-element array appends
        // NULL at 2 and 3, then x at 4.
        EmbedJsonUtils.testValidity(value);
        if (index < 0) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        if (index < this.length()) {
            list.set(index, value);
        } else {
            while (index != this.length()) {
                this.put(JSONObject.NULL);
            }
            this.put(value);
        }
        return this;
    }

    public JSONArray put(int index, boolean value) throws JSONException {
        this.put(index, value ? Boolean.TRUE : Boolean.FALSE);
        return this;
    }

    public JSONArray put(int index, Collection value) throws JSONException {
        this.put(index, new JSONArray(value));
        return this;
    }

    public JSONArray put(int index, double value) throws JSONException {
        this.put(index, new Double(value));
        return this;
    }

    public JSONArray put(int index, int value) throws JSONException {
        this.put(index, new Integer(value));
        return this;
    }

    public JSONArray put(int index, long value) throws JSONException {
        this.put(index, new Long(value));
        return this;
    }

    public JSONArray put(int index, Map<String, Object> value) throws JSONException {
        this.put(index, new JSONObject(value));
        return this;
    }

    public JSONArray cjkEncode() {
        // Builds a new list, encoding String elements and keeping others, then swaps it in, so a
        // list shared through the List constructor or getList stops being this array's storage;
        // add(i, ...) appends because i always equals the new list's size.
        ArrayList jsonArray = new ArrayList();
        for (int i = 0; i < this.length(); i++) {
            Object key = list.get(i);
            if (key instanceof String) {
                jsonArray.add(i, CommonCodeUtils.cjkEncode((String) key));
            } else {
                jsonArray.add(key);
            }
        }

        list = jsonArray;
        return this;
    }

    public List<?> toUnmodifiableList() {
        // A read-only view of the live list: later changes show through it, and elements are the
        // raw stored forms.
        return Collections.unmodifiableList(list);
    }

    public List<Object> toSimpleRecurseList() {
        // Flattens nested JSONArray elements only, depth first: [1,[2,[3]]] with JSONArray inner
        // arrays gives [1,2,3], while other containers stay single elements.
        List<Object> list = new ArrayList<Object>();

        for (Object obj : this.list) {
            recurse(obj, list, false);
        }

        return list;
    }

    public List<Object> toRecurseList() {
        // Flattens every JSONExpandable or Collection element, so raw Lists nested inside are
        // flattened too.
        List<Object> list = new ArrayList<Object>();

        for (Object obj : this.list) {
            recurse(obj, list, true);
        }

        return list;
    }

    private void recurse(Object obj, List<Object> list, boolean recurseArray) {
        // In full mode each container is cast to Iterable and walked; in simple mode a JSONArray
        // is walked through its converting iterator, so nested elements are converted by
        // EmbedJsonUtils.getValue before being tested.
        if (recurseArray) {
            if (obj instanceof JSONExpandable || obj instanceof Collection) {
                Iterable<Object> iterable = (Iterable<Object>) obj;

                for (Object value : iterable) {
                    recurse(value, list, true);
                }
            } else {
                list.add(obj);
            }
        } else {
            if (obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;

                for (Object value : array) {

                    recurse(value, list, false);
                }
            } else {
                list.add(obj);
            }
        }
    }

    private class Iter implements Iterator<Object> {
        /**
         * Delegates hasNext and remove to the backing list's iterator while converting each
         * returned element like getValue.
         */
        final Iterator<Object> listIter;

        Iter(Iterator<Object> listIterator) {
            listIter = listIterator;
        }

        public boolean hasNext() {
            return listIter.hasNext();
        }

        public Object next() {
            return EmbedJsonUtils.getValue(listIter.next());
        }

        public void remove() {
            listIter.remove();
        }
    }

}
