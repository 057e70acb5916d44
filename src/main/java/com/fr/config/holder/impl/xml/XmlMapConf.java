/*
 * Stores a configuration map whose values are XMLable objects under the prefix built from
 * nameSpace and property, one stored entry per key, with each key turned into a string by the
 * ValueWriter for keyType. Writes go through XmlConfigWriteUtils; reads go through
 * XmlConfigReadCacheUtils when cached data exists, and through XmlConfigReadUtils otherwise.
 * isInterfaceType picks the "ambiguous" read and write variants; otherwise the "explicit" variants
 * are used, which also take classType. While nameSpace is null, doGet and clear act only on the
 * in-memory map t. For ordered maps, orderList gets the same namespace in setNameSpace, and clear
 * also removes orderList's stored entry.
 */
package com.fr.config.holder.impl.xml;

import com.fr.config.holder.AbstractMapHolder;
import com.fr.config.holder.CompatibleProcessor;
import com.fr.config.utils.ConfigReadUtils;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.Configs;
import com.fr.config.utils.PrefixHandler;
import com.fr.config.utils.ValueWriter;
import com.fr.config.utils.xml.XmlConfigReadCacheUtils;
import com.fr.config.utils.xml.XmlConfigReadUtils;
import com.fr.config.utils.xml.XmlConfigWriteUtils;
import com.fr.stable.xml.XMLable;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * The type parameter T appears only in the return types of setNameSpace, register and clone; the
 * holder itself is declared over the raw Map.
 */
public class XmlMapConf<T extends Map> extends AbstractMapHolder<Map> {

    /**
     * Passes false in the same super slot that the interface constructor fills with
     * isInterfaceType, so values are read and written as explicit classType objects.
     */
    public XmlMapConf(String nameSpace, Map map, Class classType, Class keyType) {
        super(nameSpace, map, classType, keyType,false);
    }

    /**
     * nameSpace stays null, so until setNameSpace is called, doGet returns t directly and clear
     * only empties t.
     */
    public XmlMapConf(Map map, Class classType, Class keyType) {
        this(null, map, classType, keyType);
    }

    //为接口序列化使用
    public XmlMapConf(Map map, Class classType, Class keyType, boolean isInterfaceType){
        super(null, map, classType, keyType,isInterfaceType);
    }

    /**
     * 标识有tag的情况
     * @param map map
     * @param classType classType
     * @param keyType keyType
     * @param xmlTag xmlTag
     */
    public XmlMapConf(Map map, Class classType, Class keyType, String xmlTag) {
        super(null, map, classType, keyType,xmlTag,false);
    }
    
    /**
     * 标识有tag的情况
     * @param map map
     * @param classType classType
     * @param keyType keyType
     * @param xmlTag xmlTag
     * @param isConfidentType wither is confident type
     */
    public XmlMapConf(Map map, Class classType, Class keyType, String xmlTag, boolean isConfidentType) {
        super(null, map, classType, keyType,xmlTag,isConfidentType);
    }


    /**
     * Writes the whole map in one of four ways: isInterfaceType chooses ambiguous or explicit
     * storage, and withTag chooses whether xmlTag is passed along. Only the explicit variants pass
     * classType.
     */
    protected void doSetInternal(Map map) {
        if(isInterfaceType){
            if(withTag){
                XmlConfigWriteUtils.writeAmbiguousMapXmlObjectWithTag(nameSpace, property, map,keyType,xmlTag);
            }else{
                XmlConfigWriteUtils.writeAmbiguousMapXmlObject(nameSpace, property, map,keyType);
            }
        }else{
            if(withTag){
                XmlConfigWriteUtils.writeExplicitMapXmlObjectWithTag(nameSpace, property, map,classType,keyType,xmlTag);
            }else{
                XmlConfigWriteUtils.writeExplicitMapXmlObject(nameSpace, property, map,classType,keyType);
            }
        }
    }

    /**
     * With a namespace, rebuilds t from storage on each call and returns a read-only view. Without
     * a namespace, it returns t itself, which the caller can modify.
     */
    protected Map doGet() {
        if(nameSpace != null) {
            // Clears t before refilling it so that keys removed from storage do not stay in the
            // result.
            t.clear();
            // Only when both the keyType field and getKeyType() are null does this return the
            // emptied t, and it returns t itself rather than a read-only view.
            if (keyType == null && getKeyType() == null) {
                return t;
            }

            if(getData() != null){
                XmlConfigReadCacheUtils.readMapObject(nameSpace, property, getData(), getClassInfo(), keyType, classType, t, getIgnoreClasses());
            } else if(isInterfaceType){
                XmlConfigReadUtils.readAmbiguousMapXmlObject(nameSpace, property, t,keyType,getIgnoreClasses());
            } else {
                XmlConfigReadUtils.readExplicitMapXmlObject(nameSpace, property, t, classType, keyType,getIgnoreClasses());
            }
            // Reorders t to follow the stored order list; missingKeys is handed to the sort
            // alongside it.
            if(ordered){
                Configs.sortMap(orderList.get(), t, missingKeys);
            }
            return Collections.unmodifiableMap(t);
        }
        return t;
    }

    @Override
    protected Map doGetCache() {
        return Collections.unmodifiableMap(t);
    }

    //放值
    protected void putInternal(Object key, Object value) {
        if(!(value instanceof XMLable)){
            throw new IllegalArgumentException("put object should be a subtype of XMLable");
        }

        String keyToString = ValueWriter.get(keyType).writeObject(key);
        if(isInterfaceType){
            XmlConfigWriteUtils.writeAmbiguousXmlObject(PrefixHandler.concatPrefix(nameSpace, property), keyToString, (XMLable) value);
        }else{
            XmlConfigWriteUtils.writeExplicitXmlObject(PrefixHandler.concatPrefix(nameSpace, property), keyToString, (XMLable) value,classType);
        }
    }

    /**
     * Deletes the single stored entry whose path is nameSpace, property and the key's string form
     * joined together.
     */
    protected void removeInternal(Object key){
        String keyToString = ValueWriter.get(keyType).writeObject(key);
        XmlConfigWriteUtils.remove(PrefixHandler.concatPrefix(nameSpace, property, keyToString));
    }

    /**
     * Both keys are converted before any check. The new key is checked first, so if both contain a
     * dot the error message names the new key, and nothing is changed in storage.
     */
    protected void renameInternal(Object oldKey, Object newKey){
        ValueWriter writer = ValueWriter.get(keyType);
        String oldKeyToString = writer.writeObject(oldKey);
        String newKeyToString = writer.writeObject(newKey);

        if(newKeyToString.contains(".")){
            throw new IllegalArgumentException("map key " + newKeyToString + " cannot contains " + ".");
        }

        if(oldKeyToString.contains(".")){
            throw new IllegalArgumentException("map key " + oldKeyToString + " cannot contains " + ".");
        }

        XmlConfigWriteUtils.changeKey(nameSpace, property, oldKeyToString, newKeyToString);
    }

    /**
     * This guard returns null only when both key types are null, while doContainsKey returns false
     * when either one is null.
     */
    protected Object doGet(Object key) {
        if (keyType == null && getKeyType() == null) {
            return null;
        }

        String s = ValueWriter.get(keyType).writeObject(key);
        if(isInterfaceType){
            return XmlConfigReadUtils.readAmbiguousXmlObject(PrefixHandler.concatPrefix(nameSpace, property),s,getIgnoreClasses());
        }else{
            return XmlConfigReadUtils.readExplicitXmlObject(PrefixHandler.concatPrefix(nameSpace, property),s,classType,getIgnoreClasses());
        }
    }

    /**
     * With a namespace, this removes the stored entries and, for ordered maps, the stored order
     * list, but leaves t untouched until the next doGet reloads it. Without a namespace, it
     * empties t only.
     */
    public void clear() {
        if(nameSpace != null) {
            XmlConfigWriteUtils.removeXmlEntityWithDot(PrefixHandler.concatPrefix(nameSpace, property));
            if(ordered){
                ConfigWriteUtils.removeExplicit(PrefixHandler.concatPrefix(orderList.getNameSpace(),orderList.getProperty()));
            }
        }else{
            t.clear();
        }
    }


    @Override
    protected boolean doContainsKey(Object key) {
        if(keyType == null || getKeyType() == null){
            return false;
        }
        ValueWriter writer = ValueWriter.get(keyType);
        return ConfigReadUtils.getEntity(PrefixHandler.concatPrefix(nameSpace, property),
                writer.writeObject(key)) != null;
    }

    @Override
    public XmlMapConf<T> setNameSpace(String nameSpace) {
        super.setNameSpace(nameSpace);
        if(ordered) {
            orderList.setNameSpace(nameSpace);
        }
        return this;
    }

    /**
     * Overrides only to narrow the return type so that calls can be chained.
     */
    public XmlMapConf<T> register(CompatibleProcessor compatibleProcessor) {
        super.register(compatibleProcessor);
        return this;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        XmlMapConf copy = (XmlMapConf<T>)super.clone();
        if (t != null) {
            Map copyMap = (Map) Configs.newInstance(t.getClass());
            Iterator it = t.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<Map, XMLable> en = (Map.Entry<Map, XMLable>)it.next();
                if(en.getValue() == null){
                    continue;
                }
                copyMap.put(en.getKey(), en.getValue().clone());

            }
            copy.t = copyMap;
        }
        return copy;
    }
}
