/*
 * Rebuilds XMLable objects from database rows. An XmlEntity holds an object's XML bytes under its
 * prefixed key, and for ambiguous writes a ClassHelper row holds its class name. Single reads end
 * in readXmlObject, which instantiates the class reflectively, loads the bytes and lets
 * XMLableReader fill the instance. The ambiguous variant first resolves the class from
 * ClassHelper. Map and collection reads list every XmlEntity under the dotted key prefix, strip
 * that prefix to get each child key, and read each child as a single object, skipping children
 * that come back null.
 */
package com.fr.config.utils.xml;

import com.fr.config.dao.DaoContext;
import com.fr.config.entity.ClassHelper;
import com.fr.config.entity.XmlEntity;
import com.fr.config.utils.Configs;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 从 db 读取 xml 相关工具类
 */
public class XmlConfigReadUtils {

    /**
     * 不指定 class 读取 xml
     *
     * @param prefix    前缀
     * @param key       key值
     * @param ignoreSet 忽略的 class set
     * @return XMLable 具体数据读取
     */
    public static XMLable readAmbiguousXmlObject(String prefix, String key, Set<String> ignoreSet) {
        // The class name comes from the ClassHelper row saved on ambiguous writes. A key written
        // only through an explicit write has no such row, so it reads as null here.
        ClassHelper cls = DaoContext.getClassHelperDao().select(PrefixHandler.concatPrefix(prefix, key));
        if (cls == null) {
            return null;
        }
        String cc = cls.getClassName();
        // Checking the stored name first means an ignored class is never loaded.
        if (Configs.needIgnore(ignoreSet, cc)) {
            return null;
        }
        Class clazz;
        try {
            // A class that no longer loads is logged and treated as an absent entry rather than
            // failing the caller.
            clazz = StableUtils.classForName(cc);
        } catch (ClassNotFoundException e) {
            FineLoggerFactory.getLogger().error("Cannot find class", e);
            return null;
        }
        return readXmlObject(prefix, key, clazz, ignoreSet);

    }

    /**
     * @param prefix    前缀
     * @param key       key值
     * @param clazz     所给的 class
     * @param ignoreSet 忽略的 class set
     * @return XMLable 具体数据读取
     */
    public static XMLable readExplicitXmlObject(String prefix, String key, Class clazz, Set<String> ignoreSet) {
        // Skips the ClassHelper lookup because the caller names the class.
        return readXmlObject(prefix, key, clazz, ignoreSet);
    }

    /**
     * @param prefix    前缀
     * @param key       key值
     * @param clazz     所给的 class
     * @param ignoreSet 忽略的 class set
     * @return XMLable 具体数据读取
     */
    private static XMLable readXmlObject(String prefix, String key, Class clazz, Set<String> ignoreSet) {
        Object xmLable = null;
        // The explicit path has no earlier check, so ignored classes are filtered here before any
        // instance is built.
        if (Configs.needIgnore(ignoreSet, clazz.getName())) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor. Unlike the other failures, which return
            // null, an instantiation failure is rethrown unchecked.
            xmLable = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // The instance already exists at this point, so a missing row still costs one construction
        // before null is returned.
        XmlEntity xmlEntity = DaoContext.getXmlEntityDao().select(PrefixHandler.concatPrefix(prefix, key));
        if (xmlEntity == null) {
            return null;
        }
        XMLableReader reader;
        try {
            reader = XMLableReader.createStoredXMLableReader(new InputStreamReader(new ByteArrayInputStream(xmlEntity.getValue()), "UTF-8"));
        } catch (XMLStreamException e) {
            FineLoggerFactory.getLogger().error("Cannot open XmlReader Stream", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error("UnsupportedEncoding");
            return null;
        }
        // With no reader, the unfilled default instance is returned.
        if (reader == null) {
            return (XMLable) xmLable;
        }
        // Fills the existing instance in place. If close then fails, the filled object is
        // discarded and null is returned.
        reader.readXMLObject((XMLable) xmLable);
        try {
            reader.close();
        } catch (XMLStreamException e) {
            FineLoggerFactory.getLogger().error("Cannot close XmlReadStream", e);
            return null;
        }
        return (XMLable) xmLable;
    }

    /**
     * Fills retMap with every child under prefix+key, resolving each child's class from its own
     * ClassHelper row. retMap itself is returned, left unchanged when the DAO gives null.
     */
    public static Map readAmbiguousMapXmlObject(String prefix, String key, Map retMap, Class keyClazz, Set<String> ignoreSet) {
        ValueReader reader = ValueReader.get(keyClazz);
        String keyPrefix = PrefixHandler.concatPrefixWithDotEnd(prefix, key);
        List<XmlEntity> list = DaoContext.getXmlEntityDao().find(keyPrefix);
        if (list == null) {
            return retMap;
        }
        Set<String> keys = new HashSet<String>();
        for (XmlEntity ele : list) {
            // Drops the first keyPrefix.length() characters of the row id. If keyPrefix were
            // "cfg.users." and the id "cfg.users.42", start would be "42".
            String start = ele.getId().substring(keyPrefix.length());
            if (keys.contains(start)) {
                continue;
            }
            keys.add(start);
            // The child's key is rebuilt as concatPrefix(prefix+key, start) rather than taken from
            // the row id.
            XMLable xmlable = readAmbiguousXmlObject(PrefixHandler.concatPrefix(prefix, key),
                    start, ignoreSet);
            if (xmlable == null) {
                continue;
            }
            // The ValueReader picked by keyClazz converts the string child key to the map's key
            // type. Children whose converted keys are equal overwrite one another.
            retMap.put(reader.covert(start), xmlable);
        }
        return retMap;
    }

    /**
     * Same walk as the ambiguous map read, but every child is built as clazz and no ClassHelper
     * rows are consulted.
     */
    public static Map readExplicitMapXmlObject(String prefix, String key, Map retMap, Class clazz, Class keyClazz, Set<String> ignoreSet) {
        ValueReader reader = ValueReader.get(keyClazz);
        String keyPrefix = PrefixHandler.concatPrefixWithDotEnd(prefix, key);
        List<XmlEntity> list = DaoContext.getXmlEntityDao().find(keyPrefix);
        if (list == null) {
            return retMap;
        }
        Set<String> keys = new HashSet<String>();
        for (XmlEntity ele : list) {
            String start = ele.getId().substring(keyPrefix.length());
            if (keys.contains(start)) {
                continue;
            }
            keys.add(start);
            XMLable xmlable = readExplicitXmlObject(PrefixHandler.concatPrefix(prefix, key),
                    start, clazz, ignoreSet);
            if (xmlable == null) {
                continue;
            }
            retMap.put(reader.covert(start), xmlable);
        }
        return retMap;
    }

    public static Collection readAmbiguousCollectionXmlObject(String prefix, String key, Collection retCol, Set<String> ignoreSet) {
        String keyPrefix = PrefixHandler.concatPrefixWithDotEnd(prefix, key);
        List<XmlEntity> list = DaoContext.getXmlEntityDao().find(keyPrefix);
        if (list == null) {
            return retCol;
        }
        int length = keyPrefix.length();
        Set<String> keys = new HashSet<String>();
        for (XmlEntity ele : list) {
            String start = ele.getId().substring(length);
            if (keys.contains(start)) {
                continue;
            }
            keys.add(start);
            XMLable xmlable = readAmbiguousXmlObject(PrefixHandler.concatPrefix(prefix, key),
                    start, ignoreSet);
            if (xmlable == null) {
                continue;
            }
            // Elements carry their key in their own id, so a non-UniqueKey child aborts the read
            // with IllegalArgumentException. Children added before it stay in retCol.
            if (!(xmlable instanceof UniqueKey)) {
                throw new IllegalArgumentException("Collection should be subtype of UniqueKey ");
            }
            ((UniqueKey) xmlable).setId(start);
            // The id was set to the stored child key. The collection writers key each element by
            // getId, so writing the element back reuses the same key.
            retCol.add(xmlable);
        }
        return retCol;
    }

    public static Collection readExplicitCollectionXmlObject(String prefix, String key, Collection retCol, Class clazz, Set<String> ignoreSet) {
        String keyPrefix = PrefixHandler.concatPrefixWithDotEnd(prefix, key);
        List<XmlEntity> list = DaoContext.getXmlEntityDao().find(keyPrefix);
        if (list == null) {
            return retCol;
        }
        int length = keyPrefix.length();
        Set<String> keys = new HashSet<String>();
        for (XmlEntity ele : list) {
            String start = ele.getId().substring(length);
            if (keys.contains(start)) {
                continue;
            }
            keys.add(start);
            XMLable xmlable = readExplicitXmlObject(PrefixHandler.concatPrefix(prefix, key),
                    start, clazz, ignoreSet);
            if (xmlable == null) {
                continue;
            }
            if (!(xmlable instanceof UniqueKey)) {
                throw new IllegalArgumentException("Collection should be subtype of UniqueKey ");
            }
            ((UniqueKey) xmlable).setId(start);
            retCol.add(xmlable);
        }
        return retCol;
    }

    /**
     * Returns the raw rows the DAO finds for prefix, unparsed.
     */
    public static List<XmlEntity> getData(String prefix) {
        return DaoContext.getXmlEntityDao().find(prefix);
    }

}
