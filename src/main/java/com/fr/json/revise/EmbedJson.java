/*
 * Holds two Jackson mappers, a compact one and an indenting one, built by the same factory so both
 * write the library's JSON types the same way. encode and encodePrettily turn objects into text
 * and wrap any failure in EncodeException. decodeValue parses strictly, then walks the result so
 * that nested maps and lists become JSONObject and JSONArray. checkAndCopy is a separate path that
 * normalizes values before they are stored in a JSON container.
 */
package com.fr.json.revise;

import com.fr.json.FArraySerializer;
import com.fr.json.FormulaSerializer;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONString;
import com.fr.stable.ArrayProvider;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.third.fasterxml.jackson.core.JsonGenerator;
import com.fr.third.fasterxml.jackson.databind.DeserializationFeature;
import com.fr.third.fasterxml.jackson.databind.JsonSerializer;
import com.fr.third.fasterxml.jackson.databind.ObjectMapper;
import com.fr.third.fasterxml.jackson.databind.SerializationFeature;
import com.fr.third.fasterxml.jackson.databind.SerializerProvider;
import com.fr.third.fasterxml.jackson.databind.module.SimpleModule;
import com.fr.third.org.apache.commons.codec.binary.Base64;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON编码解码, 基于Jackson。
 * JSONObject、JSONArray按其中的数据编码, JSONString按自身给出的文本原样写入。
 */
public class EmbedJson {

    private static final ObjectMapper MAPPER = createMapper();
    /**
     * createMapper is called a second time, so enabling INDENT_OUTPUT here affects only the pretty
     * mapper and leaves MAPPER compact.
     */
    private static final ObjectMapper PRETTY_MAPPER = createMapper().enable(SerializationFeature.INDENT_OUTPUT);

    private EmbedJson() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Beans with no serializable properties are written as {} instead of raising an error.
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        // Text with more content after the first value, such as "{} []", is rejected rather than
        // silently cut at the first value.
        mapper.enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
        SimpleModule module = new SimpleModule("EmbedJson");
        module.addSerializer(JSONObject.class, new JsonSerializer<JSONObject>() {
            @Override
            public void serialize(JSONObject value, JsonGenerator jg, SerializerProvider sp) throws IOException {
                // Writes the backing map through the normal Jackson path, so nested JSONObject or
                // JSONArray values reach these serializers again.
                jg.writeObject(value.getMap());
            }
        });
        module.addSerializer(JSONArray.class, new JsonSerializer<JSONArray>() {
            @Override
            public void serialize(JSONArray value, JsonGenerator jg, SerializerProvider sp) throws IOException {
                jg.writeObject(value.getList());
            }
        });
        module.addSerializer(JSONString.class, new JsonSerializer<JSONString>() {
            @Override
            public void serialize(JSONString value, JsonGenerator jg, SerializerProvider sp) throws IOException {
                // The text from toJSONString is inserted unescaped and unchecked, so it must
                // already be valid at that position in the output.
                jg.writeRawValue(value.toJSONString());
            }
        });
        module.addSerializer(Date.class, new JsonSerializer<Date>() {
            @Override
            public void serialize(Date value, JsonGenerator jg, SerializerProvider sp) throws IOException {
                // Dates are written as ISO instant strings, the same form checkAndCopy stores and
                // EmbedJsonUtils.to reads back.
                jg.writeString(EmbedJsonUtils.from(value));
            }
        });
        // The raw Class cast lets the sentinel's class be registered even though its type cannot
        // be named here. That sentinel is always written as JSON null.
        module.addSerializer((Class) JSONObject.NULL.getClass(), new JsonSerializer<Object>() {
            @Override
            public void serialize(Object value, JsonGenerator jg, SerializerProvider sp) throws IOException {
                jg.writeNull();
            }
        });
        module.addSerializer(Primitive.class, new JsonSerializer<Primitive>() {
            @Override
            public void serialize(Primitive value, JsonGenerator jg, SerializerProvider sp) throws IOException {
                // Only the Primitive.NULL instance becomes JSON null; every other Primitive is
                // written as its toString text in quotes.
                if (value == Primitive.NULL) {
                    jg.writeNull();
                } else {
                    jg.writeString(value.toString());
                }
            }
        });
        module.addSerializer(ArrayProvider.class, new FArraySerializer());
        module.addSerializer(FormulaProvider.class, new FormulaSerializer());
        mapper.registerModule(module);
        return mapper;
    }

    /**
     * 编码成JSON文本
     *
     * @param obj 对象
     * @return JSON文本
     * @throws EncodeException 无法编码
     */
    public static String encode(Object obj) throws EncodeException {
        try {
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            throw new EncodeException("Failed to encode as JSON: " + e.getMessage(), e);
        }
    }

    /**
     * 编码成带缩进的JSON文本
     *
     * @param obj 对象
     * @return JSON文本
     * @throws EncodeException 无法编码
     */
    public static String encodePrettily(Object obj) throws EncodeException {
        try {
            return PRETTY_MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            throw new EncodeException("Failed to encode as JSON: " + e.getMessage(), e);
        }
    }

    /**
     * 严格按JSON语法解码, 对象解码为LinkedHashMap, 数组解码为ArrayList,
     * 其中嵌套的对象和数组包装成JSONObject和JSONArray, 与宽松解析器的结果一致
     *
     * @param str   JSON文本
     * @param clazz 结果类型
     * @return 结果
     * @throws DecodeException 不是合法的JSON文本
     */
    @SuppressWarnings("unchecked")
    public static <T> T decodeValue(String str, Class<T> clazz) throws DecodeException {
        if (str == null) {
            throw new DecodeException("Failed to decode: null");
        }
        try {
            // wrapChildren replaces only nested containers, so the top-level value keeps the type
            // Jackson produced for clazz. Any parse or type-mismatch error becomes a
            // DecodeException.
            return (T) wrapChildren(MAPPER.readValue(str, clazz));
        } catch (Exception e) {
            throw new DecodeException("Failed to decode: " + e.getMessage(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object wrapChildren(Object value) {
        if (value instanceof Map) {
            // Entries are replaced in place through setValue and set, so this requires the mutable
            // Map and List that Jackson builds by default.
            for (Map.Entry entry : ((Map<Object, Object>) value).entrySet()) {
                entry.setValue(wrap(entry.getValue()));
            }
        } else if (value instanceof List) {
            List list = (List) value;
            for (int i = 0, len = list.size(); i < len; i++) {
                list.set(i, wrap(list.get(i)));
            }
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object wrap(Object value) {
        if (value instanceof Map) {
            // Children are wrapped before the parent, so {"a":{"b":[1]}} becomes a map whose "a"
            // is a JSONObject whose "b" is a JSONArray.
            return new JSONObject((Map) wrapChildren(value));
        }
        if (value instanceof List) {
            return new JSONArray((List) wrapChildren(value));
        }
        return value;
    }

    /**
     * 检查并转换要存入JSON容器的值; copy为true时深拷贝容器类的值。
     * 字符序列存为字符串, 字节数组存为Base64字符串, 时间存为instant文本, 枚举存为名字。
     *
     * @param val  值
     * @param copy 是否拷贝
     * @return 存放的值
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object checkAndCopy(Object val, boolean copy) {
        if (val == null) {
            return null;
        }
        // Immutable scalars are stored as given.
        if (val instanceof Number || val instanceof Boolean || val instanceof String) {
            return val;
        }
        // StringBuilder and Character values become Strings, so later changes to a builder do not
        // reach the stored value.
        if (val instanceof CharSequence || val instanceof Character) {
            return val.toString();
        }
        if (val instanceof JSONObject) {
            return copy ? ((JSONObject) val).copy() : val;
        }
        if (val instanceof JSONArray) {
            return copy ? ((JSONArray) val).copy() : val;
        }
        if (val instanceof Map) {
            // Without copy, a Map is stored as given. With copy, each value is converted
            // recursively into a new LinkedHashMap wrapped as a JSONObject, while keys are kept
            // unchanged.
            if (!copy) {
                return val;
            }
            Map<Object, Object> map = new LinkedHashMap<Object, Object>();
            for (Map.Entry entry : ((Map<Object, Object>) val).entrySet()) {
                map.put(entry.getKey(), checkAndCopy(entry.getValue(), true));
            }
            return new JSONObject((Map) map);
        }
        if (val instanceof Collection) {
            // Only a List is shared when copy is false; any other Collection, such as a Set, is
            // always rebuilt into a JSONArray. Its elements pass through with the same copy flag.
            if (!copy && val instanceof List) {
                return val;
            }
            List<Object> list = new ArrayList<Object>();
            for (Object o : (Collection) val) {
                list.add(checkAndCopy(o, copy));
            }
            return new JSONArray(list);
        }
        if (val instanceof byte[]) {
            // Byte arrays are stored as Base64 text, since JSON has no binary type.
            return Base64.encodeBase64String((byte[]) val);
        }
        if (val instanceof Date) {
            return EmbedJsonUtils.from((Date) val);
        }
        if (val instanceof Enum) {
            return ((Enum) val).name();
        }
        // Objects of any other type are stored unchanged and left for the serializers to handle.
        return val;
    }
}
