/*
 * Serializes XMLable objects into XmlEntity rows keyed by prefix+key, which is the layout
 * XmlConfigReadUtils reads. A single write deletes the old row, renders the object through an
 * XmlAction and saves the bytes; the WithTag variants use XmlConfigFactory.wrap() with the tag,
 * the others NORMAL. Ambiguous writes also save a ClassHelper row naming the object's runtime
 * class. Map and collection writes first clear everything under the dotted prefix, then write each
 * element as a child keyed by its converted map key or its UniqueKey id. changeKey and the remove
 * methods rename or delete stored rows.
 */
package com.fr.config.utils.xml;

import com.fr.config.dao.DaoContext;
import com.fr.config.entity.ClassHelper;
import com.fr.config.entity.XmlEntity;
import com.fr.config.utils.PrefixHandler;
import com.fr.config.utils.UniqueKey;
import com.fr.config.utils.ValueWriter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class XmlConfigWriteUtils {
    /**
     * Uses XmlAction.NORMAL, so the object's own writeXML output is stored unchanged.
     */
    public static void writeAmbiguousXmlObject(String prefix, String key, XMLable xmlable) {
        writeAmbiguousXmlObject(prefix, key, xmlable, XmlConfigFactory.normal());
    }

    /**
     * Uses the installed wrap action with this one tag. Until setWrap installs an action, this
     * behaves exactly like the plain write and the tag is ignored.
     */
    public static void writeAmbiguousXmlObjectWithTag(String prefix, String key, XMLable xmlable, String wrapTag) {
        writeAmbiguousXmlObject(prefix, key, xmlable, XmlConfigFactory.wrap(), wrapTag);
    }

    private static void writeAmbiguousXmlObject(String prefix, String key, XMLable xmlable, XmlAction xmlAction, String... wrapTags) {
        String realKey = PrefixHandler.concatPrefix(prefix, key);
        // Both rows are deleted before anything else. A null xmlable therefore turns the call into
        // a removal, and a new class name never coexists with a stale one.
        DaoContext.getXmlEntityDao().delete(realKey);
        DaoContext.getClassHelperDao().delete(realKey);
        if (xmlable == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xmlAction.write(writer, xmlable, wrapTags);
        // Flushing before toByteArray makes sure everything the action wrote has reached out when
        // the bytes are taken.
        writer.flush();
        DaoContext.getXmlEntityDao().saveOrUpdate(new XmlEntity(realKey, out.toByteArray()));
        // The runtime class is recorded, so a subclass instance is read back as that subclass.
        DaoContext.getClassHelperDao().saveOrUpdate(new ClassHelper(realKey, xmlable.getClass().getName()));
        writer.close();
    }

    public static void writeExplicitXmlObject(String prefix, String key, XMLable xmlable, Class clazz) {
        writeExplicitXmlObject(prefix, key, xmlable, clazz, XmlConfigFactory.normal());
    }

    public static void writeExplicitXmlObjectWithTag(String prefix, String key, XMLable xmlable, Class clazz, String wrapTag) {
        writeExplicitXmlObject(prefix, key, xmlable, clazz, XmlConfigFactory.wrap(), wrapTag);
    }

    private static void writeExplicitXmlObject(String prefix, String key, XMLable xmlable, Class clazz,
                                               XmlAction xmlAction, String... wrapTags) {
        String realKey = PrefixHandler.concatPrefix(prefix, key);
        // Only the XmlEntity row is replaced. A ClassHelper row left at this key by an earlier
        // ambiguous write is not touched.
        DaoContext.getXmlEntityDao().delete(realKey);
        if (xmlable == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xmlAction.write(writer, xmlable, wrapTags);
        writer.flush();
        DaoContext.getXmlEntityDao().saveOrUpdate(new XmlEntity(realKey, out.toByteArray()));
        writer.close();
    }


    /**
     * Replaces the whole map under prefix+key. Both row kinds are cleared under the dotted prefix,
     * then each entry is written with the plain action under the string that the keyClazz
     * ValueWriter makes of its key.
     */
    public static void writeAmbiguousMapXmlObject(String prefix, String key, Map xmlables, Class keyClazz) {
        ValueWriter writer = ValueWriter.get(keyClazz);
        DaoContext.getXmlEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        DaoContext.getClassHelperDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        for (Map.Entry entry : (Set<Map.Entry>) xmlables.entrySet()) {
            String realKey = writer.writeObject(entry.getKey());
            Object value = entry.getValue();
            // A non-XMLable value throws midway, after the prefix was cleared and earlier entries
            // were already written.
            if (!(value instanceof XMLable)) {
                throw new IllegalArgumentException("map's key should be XMLable");
            }
            writeAmbiguousXmlObject(PrefixHandler.concatPrefix(prefix, key), realKey, (XMLable) value);
        }
    }

    /**
     * Same as the plain map write, except each value goes through the wrap action with wrapTag.
     */
    public static void writeAmbiguousMapXmlObjectWithTag(String prefix, String key, Map xmlables, Class keyClazz, String wrapTag) {
        ValueWriter writer = ValueWriter.get(keyClazz);
        DaoContext.getXmlEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        DaoContext.getClassHelperDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        for (Map.Entry entry : (Set<Map.Entry>) xmlables.entrySet()) {
            String realKey = writer.writeObject(entry.getKey());
            Object value = entry.getValue();
            if (!(value instanceof XMLable)) {
                throw new IllegalArgumentException("map's key should be XMLable");
            }
            writeAmbiguousXmlObjectWithTag(PrefixHandler.concatPrefix(prefix, key), realKey, (XMLable) value, wrapTag);
        }
    }


    /**
     * Explicit map write: only XmlEntity rows are cleared and written, and no class names are
     * stored, so reading these entries needs the class supplied again.
     */
    public static void writeExplicitMapXmlObject(String prefix, String key, Map xmlables, Class xmlClazz, Class keyClazz) {
        ValueWriter writer = ValueWriter.get(keyClazz);
        DaoContext.getXmlEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        for (Map.Entry entry : (Set<Map.Entry>) xmlables.entrySet()) {
            String realKey = writer.writeObject(entry.getKey());
            Object value = entry.getValue();
            if (!(value instanceof XMLable)) {
                throw new IllegalArgumentException("map's key should be XMLable");
            }
            writeExplicitXmlObject(PrefixHandler.concatPrefix(prefix, key), realKey, (XMLable) value, xmlClazz);
        }
    }

    /**
     * Wrapped form of the explicit map write, applying wrapTag to each value.
     */
    public static void writeExplicitMapXmlObjectWithTag(String prefix, String key, Map xmlables, Class xmlClazz, Class keyClazz, String wrapTag) {
        ValueWriter writer = ValueWriter.get(keyClazz);
        DaoContext.getXmlEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        for (Map.Entry entry : (Set<Map.Entry>) xmlables.entrySet()) {
            String realKey = writer.writeObject(entry.getKey());
            Object value = entry.getValue();
            if (!(value instanceof XMLable)) {
                throw new IllegalArgumentException("map's key should be XMLable");
            }
            writeExplicitXmlObjectWithTag(PrefixHandler.concatPrefix(prefix, key), realKey, (XMLable) value, xmlClazz, wrapTag);
        }
    }

    /**
     * Replaces the stored collection. Null elements are skipped, and each other element is written
     * under its UniqueKey id. Because each single write deletes its key first, two elements with
     * the same id leave only the later one stored.
     */
    public static void writeAmbiguousCollectionObject(String prefix, String key, Collection xmlables) {
        DaoContext.getXmlEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        DaoContext.getClassHelperDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        for (Object xmlable : xmlables) {
            if (xmlable == null) {
                continue;
            }
            if (!(xmlable instanceof XMLable)) {
                throw new IllegalArgumentException("Collection object should be subtype of Xmlable");
            }
            // The id is the only child key an element has, so elements that are not UniqueKey are
            // rejected.
            if (!(xmlable instanceof UniqueKey)) {
                throw new IllegalArgumentException("Collection object should be subtype of UnqueKey ");
            }
            writeAmbiguousXmlObject(PrefixHandler.concatPrefix(prefix, key),
                    ((UniqueKey) xmlable).getId(), (XMLable) xmlable);
        }
    }

    /**
     * Wrapped variant of the ambiguous collection write, using wrapTag for every element.
     */
    public static void writeAmbiguousCollectionObjectWithTag(String prefix, String key, Collection xmlables, String wrapTag) {
        DaoContext.getXmlEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        DaoContext.getClassHelperDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        for (Object xmlable : xmlables) {
            if (xmlable == null) {
                continue;
            }
            if (!(xmlable instanceof XMLable)) {
                throw new IllegalArgumentException("Collection object should be subtype of Xmlable");
            }
            if (!(xmlable instanceof UniqueKey)) {
                throw new IllegalArgumentException("Collection object should be subtype of UnqueKey ");
            }
            writeAmbiguousXmlObjectWithTag(PrefixHandler.concatPrefix(prefix, key),
                    ((UniqueKey) xmlable).getId(), (XMLable) xmlable, wrapTag);
        }
    }

    /**
     * Explicit collection write with the same checks and id keys, touching XmlEntity rows only.
     * Error messages name the offending element's class.
     */
    public static void writeExplicitCollectionObject(String prefix, String key, Collection xmlables, Class xmlClazz) {
        DaoContext.getXmlEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        for (Object xmlable : xmlables) {
            if (xmlable == null) {
                continue;
            }
            if (!(xmlable instanceof XMLable)) {
                throw new IllegalArgumentException(xmlable.getClass().getName() + " should be subtype of Xmlable");
            }
            if (!(xmlable instanceof UniqueKey)) {
                throw new IllegalArgumentException(xmlable.getClass().getName() + "should be subtype of UnqueKey ");
            }
            writeExplicitXmlObject(PrefixHandler.concatPrefix(prefix, key),
                    ((UniqueKey) xmlable).getId(), (XMLable) xmlable, xmlClazz);
        }
    }

    /**
     * Wrapped form of the explicit collection write.
     */
    public static void writeExplicitCollectionObjectWithTag(String prefix, String key, Collection xmlables, Class xmlClazz, String wrapTag) {
        DaoContext.getXmlEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(prefix, key));
        for (Object xmlable : xmlables) {
            if (xmlable == null) {
                continue;
            }
            if (!(xmlable instanceof XMLable)) {
                throw new IllegalArgumentException(xmlable.getClass().getName() + " should be subtype of Xmlable");
            }
            if (!(xmlable instanceof UniqueKey)) {
                throw new IllegalArgumentException(xmlable.getClass().getName() + "should be subtype of UnqueKey ");
            }
            writeExplicitXmlObjectWithTag(PrefixHandler.concatPrefix(prefix, key),
                    ((UniqueKey) xmlable).getId(), (XMLable) xmlable, xmlClazz, wrapTag);
        }
    }

    /**
     * Moves one child from prefix+key+oldKey to prefix+key+newKey. The target is checked first, so
     * an existing entry is never overwritten; a missing source throws as well. Returns true
     * whenever it does not throw.
     */
    public static boolean changeKey(String prefix, String key, String oldKey, String newKey) {
        String realNewKey = PrefixHandler.concatPrefix(prefix, key, newKey);
        if (DaoContext.getXmlEntityDao().select(realNewKey) != null) {
            throw new IllegalArgumentException(newKey + " exists");
        }
        String realOldKey = PrefixHandler.concatPrefix(prefix, key, oldKey);
        XmlEntity xmlEntity = DaoContext.getXmlEntityDao().select(realOldKey);
        if (xmlEntity == null) {
            throw new IllegalArgumentException(oldKey + " does not exists");
        }
        // The bytes are saved under the new key before the old row is deleted.
        DaoContext.getXmlEntityDao().saveOrUpdate(new XmlEntity(realNewKey, xmlEntity.getValue()));
        DaoContext.getXmlEntityDao().delete(realOldKey);
        // Only ambiguous writes leave a class row, so it is moved only if one exists.
        ClassHelper helper = DaoContext.getClassHelperDao().select(realOldKey);
        if (helper != null) {
            DaoContext.getClassHelperDao().saveOrUpdate(new ClassHelper(realNewKey, helper.getClassName()));
            DaoContext.getClassHelperDao().delete(realOldKey);
        }
        return true;
    }

    /**
     * Deletes one stored object by its full key, both its XML row and its class row.
     */
    public static void remove(String realKey) {
        DaoContext.getXmlEntityDao().delete(realKey);
        DaoContext.getClassHelperDao().delete(realKey);
    }

    /**
     * Removes the children under realKey. XML rows are matched by the dotted prefix, while class
     * rows are matched by realKey itself.
     */
    public static void removeXmlEntityWithDot(String realKey) {
        DaoContext.getXmlEntityDao().deletePrefix(PrefixHandler.concatPrefixWithDotEnd(realKey));
        DaoContext.getClassHelperDao().deletePrefix(realKey);
    }
}
