package com.fr.config.utils.xml;

import com.fr.config.utils.Configs;
import com.fr.config.utils.DataMap;
import com.fr.config.utils.PrefixHandler;
import com.fr.config.utils.UniqueKey;
import com.fr.config.utils.ValueReader;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.javax.xml.stream.XMLStreamException;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 从 DataMap 读取 xml 相关工具类
 */
public class XmlConfigReadCacheUtils {


    /**
     * 读取单个 xml 对象,读取失败时返回 null
     *
     * @param prefix    前缀
     * @param key       key
     * @param map       包含所有数据的 map 对象
     * @param clazzMap  包含所有 clazz 数据的 map 对象
     * @param clazz     所给的 class
     * @param ignoreSet 忽略的 class set
     * @return XMLable 具体数据读取
     */
    public static XMLable readObject(String prefix, String key, DataMap map, Map clazzMap, Class clazz, Set<String> ignoreSet) {
        // Entries are keyed by prefix joined with key; a missing entry means nothing was stored,
        // so null is returned.
        byte[] xmlEntity = map.getXmlEntity(PrefixHandler
                .concatPrefix(prefix, key));
        if (xmlEntity == null) {
            return null;
        }
        // With no explicit class, the stored class name for the same key decides the type; no
        // name, an ignored name or an unloadable class each yield null.
        if (clazz == null) {
            String clazzName = (String) clazzMap.get(PrefixHandler.concatPrefix(prefix,
                    key));
            if (clazzName == null) {
                return null;
            }
            if (Configs.needIgnore(ignoreSet, clazzName)) {
                return null;
            }
            //类不存在时返回 null
            try {
                clazz = StableUtils.classForName(clazzName);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        // Checked again so an explicitly given class is also subject to the ignore set.
        if (Configs.needIgnore(ignoreSet, clazz.getName())) {
            return null;
        }
        XMLable xmlAble = (XMLable) Configs.newInstance(clazz);
        XMLableReader reader;
        try {
            // Stored bytes are decoded as UTF-8, matching the writer's byte output.
            reader = XMLableReader.createStoredXMLableReader(new InputStreamReader(new ByteArrayInputStream(xmlEntity), "UTF-8"));
        } catch (XMLStreamException e) {
            FineLoggerFactory.getLogger().error("Cannot open XmlReader Stream", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error("UnsupportedEncoding", e);
            return null;
        }
        // The id is set before parsing, so a value read from the XML can still overwrite it.
        if (xmlAble instanceof UniqueKey) {
            ((UniqueKey) xmlAble).setId(key);
        }
        // A null reader returns the fresh instance with default state and no parsed content.
        if (reader == null) {
            return xmlAble;
        }
        reader.readXMLObject(xmlAble);
        try {
            reader.close();
        } catch (XMLStreamException e) {
            FineLoggerFactory.getLogger().error("Cannot close XmlReadStream", e);
            // A close failure discards the object even though parsing already finished.
            return null;
        }
        return xmlAble;
    }

    /**
     * @param prefix    前缀
     * @param key       key
     * @param map       包含所有数据的 map 对象
     * @param clazzMap  包含所有 clazz 数据的 map 对象
     * @param keyClazz  key class
     * @param clazz     所给的 class
     * @param retMap    返回的 map
     * @param ignoreSet 忽略的 class set
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void readMapObject(String prefix, String key, DataMap map, Map clazzMap, Class keyClazz, Class clazz, Map retMap, Set<String> ignoreSet) {
        // The prefix ends with a dot, so a sibling key that only shares leading characters is not
        // matched.
        String keyPrefix = PrefixHandler.concatPrefixWithDotEnd(prefix, key);
        int length = keyPrefix.length();
        ValueReader reader = ValueReader.get(keyClazz);
        Set<String> keys = new HashSet<String>();
        // Every XML entry in the map is scanned; cost grows with the whole map, not with the
        // matching entries.
        for (Map.Entry next : map.entryXmlSet()) {
            String start = (String) next.getKey();
            if (!start.startsWith(keyPrefix)) {
                continue;
            }
            // The remainder after the dotted prefix becomes the child key passed to readObject.
            start = start.substring(length);
            // Guards against the same child key being processed twice.
            if (keys.contains(start)) {
                continue;
            }
            keys.add(start);
            // The child is read under prefix joined with key, so its full key is keyPrefix plus
            // the child key again.
            XMLable xmlable = readObject(PrefixHandler.concatPrefix(prefix, key),
                    start, map, clazzMap, clazz, ignoreSet);
            // Unreadable or ignored children are skipped silently, so retMap may hold fewer
            // entries than were stored.
            if (xmlable == null) {
                continue;
            }
            // The string child key is converted back to the map's key type via the reader for
            // keyClazz.
            retMap.put(reader.covert(start), xmlable);
        }
    }

    /**
     * @param prefix    前缀
     * @param key       key
     * @param map       包含所有数据的 map 对象
     * @param clazzMap  包含所有 clazz 数据的 map 对象
     * @param clazz     所给的 class
     * @param retCol    返回的 collection
     * @param ignoreSet 忽略的 class set
     */

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void readColObject(String prefix, String key, DataMap map, Map clazzMap, Class clazz, Collection retCol, Set<String> ignoreSet) {
        // Same scan as readMapObject, but values are appended to the collection with no key
        // conversion.
        String keyPrefix = PrefixHandler.concatPrefixWithDotEnd(prefix, key);
        int length = keyPrefix.length();
        Set<String> keys = new HashSet<String>();
        for (Map.Entry next : map.entryXmlSet()) {
            String start = (String) next.getKey();
            if (!start.startsWith(keyPrefix)) {
                continue;
            }
            start = start.substring(length);
            if (keys.contains(start)) {
                continue;
            }
            keys.add(start);
            XMLable xmlable = readObject(PrefixHandler.concatPrefix(prefix, key),
                    start, map, clazzMap, clazz, ignoreSet);
            if (xmlable == null) {
                continue;
            }
            // Order follows the DataMap's iteration order, not any stored order.
            retCol.add(xmlable);
        }
    }
}
