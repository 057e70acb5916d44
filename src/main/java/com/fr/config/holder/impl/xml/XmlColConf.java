/*
 * Holds a collection of elements that must be both XMLable and UniqueKey, stored through the XML
 * config utilities. Four writers are picked by isInterfaceType and by whether a tag was given.
 * Single elements are written and removed under namespace.property plus the element's getId().
 * Whole-collection reads clear t and refill it from cached data or storage, sort it when ordered,
 * and return a read-only view. Without a namespace, t is used directly and clear falls back to
 * doClear.
 */
package com.fr.config.holder.impl.xml;

import com.fr.config.holder.AbstractCollectionHolder;
import com.fr.config.holder.CompatibleProcessor;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.Configs;
import com.fr.config.utils.PrefixHandler;
import com.fr.config.utils.UniqueKey;
import com.fr.config.utils.xml.XmlConfigReadCacheUtils;
import com.fr.config.utils.xml.XmlConfigReadUtils;
import com.fr.config.utils.xml.XmlConfigWriteUtils;
import com.fr.stable.xml.XMLable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class XmlColConf<T extends Collection> extends AbstractCollectionHolder<Collection> {

    public XmlColConf(String namespace, Collection collection, Class classType) {
        super(namespace, collection, classType);
    }

    public XmlColConf(Collection collection, Class classType) {
        this(null, collection, classType);
    }

    /**
     * The constructors without a namespace pass null, so the collection lives only in memory until
     * setNameSpace.
     */
    public XmlColConf(Collection collection, Class classType, boolean ordered) {
        super(null, collection, classType, ordered);
    }

    public XmlColConf(Collection collection, Class classType, String tag) {
        super(null, collection, classType, tag);
    }

    public XmlColConf(Collection collection, Class classType, String tag, boolean ordered) {
        super(null, collection, classType, tag, ordered);
    }


    @Override
    protected void doSetInternal(Collection collection) {
        if (this.isInterfaceType) {
            if (this.withTag) {
                XmlConfigWriteUtils.writeAmbiguousCollectionObjectWithTag(nameSpace, property, collection, xmlTag);
            } else {
                XmlConfigWriteUtils.writeAmbiguousCollectionObject(this.nameSpace, this.property, collection);
            }
        } else {
            if (this.withTag) {
                XmlConfigWriteUtils.writeExplicitCollectionObjectWithTag(nameSpace, property, collection, this.classType, this.xmlTag);
            } else {
                XmlConfigWriteUtils.writeExplicitCollectionObject(this.nameSpace, this.property, collection, this.classType);
            }
        }
    }

    @Override
    protected Collection doGet() {
        if (this.nameSpace != null) {
            // t is emptied before the refill, so elements removed from storage do not linger from
            // a previous read.
            this.t.clear();
            if (this.getData() != null) {
                XmlConfigReadCacheUtils.readColObject(nameSpace, property, getData(), getClassInfo(), classType, t, getIgnoreClasses());
            } else if (this.isInterfaceType) {
                XmlConfigReadUtils.readAmbiguousCollectionXmlObject(this.nameSpace, this.property, this.t, getIgnoreClasses());
            } else {
                XmlConfigReadUtils.readExplicitCollectionXmlObject(this.nameSpace, this.property, this.t, this.classType, getIgnoreClasses());
            }
            if (ordered) {
                // Reorders t against the stored order list, passing missingKeys along.
                Configs.sortCollection(orderList.get(), t, missingKeys);
            }
            // A List is wrapped as an unmodifiable List, so order and index access survive; any
            // other collection is cast and wrapped as a Set.
            if (this.t instanceof List) {
                return Collections.unmodifiableList((List) this.t);
            }
            return Collections.unmodifiableSet((Set) this.t);
        }
        return this.t;
    }

    /**
     * Returns the same read-only wrapping as doGet, without reloading from storage.
     */
    protected Collection doGetCache() {
        if (this.t instanceof List) {
            return Collections.unmodifiableList((List) this.t);
        }
        return Collections.unmodifiableSet((Set) this.t);
    }


    @Override
    public void addInternal(Object xmLable) {
        // Both interface checks run before anything is written. Single elements are always written
        // without xmlTag, keyed by getId().
        if (!(xmLable instanceof XMLable)) {
            throw new IllegalArgumentException("Collection object should be subtype of Xmlable");
        }
        if (!(xmLable instanceof UniqueKey)) {
            throw new IllegalArgumentException("Collection object should be subtype of UniqueKey ");
        }
        if (this.isInterfaceType) {
            XmlConfigWriteUtils.writeAmbiguousXmlObject(PrefixHandler.concatPrefix(this.nameSpace, this.property), ((UniqueKey) xmLable).getId(), (XMLable) xmLable);
        } else {
            XmlConfigWriteUtils.writeExplicitXmlObject(PrefixHandler.concatPrefix(this.nameSpace, this.property), ((UniqueKey) xmLable).getId(), (XMLable) xmLable, this.classType);
        }
    }

    @Override
    public void removeInternal(Object xmLable) {
        // Removal needs the element object, not just its id, and applies the same two checks
        // before deleting namespace.property.id.
        if (!(xmLable instanceof XMLable)) {
            throw new IllegalArgumentException("Collection object should be subtype of Xmlable");
        }
        if (!(xmLable instanceof UniqueKey)) {
            throw new IllegalArgumentException("Collection object should be subtype of UniqueKey ");
        }
        String id = ((UniqueKey) xmLable).getId();
        XmlConfigWriteUtils.remove(PrefixHandler.concatPrefix(this.nameSpace, this.property, id));
    }

    @Override
    public void clear() {
        // With a namespace, the whole stored subtree is removed, and for an ordered holder so is
        // the order list's own entry; t itself is not touched here.
        if (this.nameSpace != null) {
            XmlConfigWriteUtils.removeXmlEntityWithDot(PrefixHandler.concatPrefix(this.nameSpace, this.property));
            if (this.ordered) {
                ConfigWriteUtils.removeExplicit(PrefixHandler.concatPrefix(this.orderList.getNameSpace(), this.orderList.getProperty()));
            }
        } else {
            this.doClear();
        }
    }

    @Override
    public XmlColConf<T> register(CompatibleProcessor processor) {
        super.register(processor);
        return this;
    }

    @Override
    public XmlColConf<T> setNameSpace(String namespace) {
        super.setNameSpace(namespace);
        // The order list's namespace tracks the holder's own.
        if (this.ordered) {
            orderList.setNameSpace(namespace);
        }
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        XmlColConf newObj = (XmlColConf) super.clone();
        if (t != null) {
            // Deep copy into a new collection of t's class: null elements are skipped, and every
            // other element is cloned as an XMLable, so an element of another type fails the cast.
            Collection t0 = (Collection) Configs.newInstance(t.getClass());
            for (Object v : t) {
                if (v == null) {
                    continue;
                }
                t0.add(((XMLable) v).clone());
            }
            newObj.t = t0;
        }
        return newObj;
    }
}
