/*
 * Shared base for map and collection holders that holds the ordered flag, the orderList holder
 * recording item order, a missingKeys set and an optional XML tag. The setProperty,
 * invalidateExtraInfo, setData and setClassInfo overrides pass the same call to orderList when
 * ordered, keeping it bound to the same property, data and class info as the holder. clear deletes
 * the stored entries and the order list when a namespace is bound, or calls doClear when unbound.
 */
package com.fr.config.holder;

import com.fr.config.holder.impl.ColConf;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.DataMap;
import com.fr.config.utils.PrefixHandler;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * map和collection配置项的父类
 */
public abstract class AbstractMultiValueHolder<T> extends AbstractHolder<T>{

	protected boolean ordered; // 有序多值配置项
    protected ColConf<Collection> orderList; // Map或Collection类型的配置项可能需要记录项的顺序
    
    /**
     * AbstractMapHolder's indexOf and get(int) treat keys in this set as absent.
     */
    protected Set missingKeys = new HashSet();
    protected boolean withTag;
    protected String xmlTag;
    
	AbstractMultiValueHolder(String property, T t, Class clazz) {
		super(property, t, clazz);
	}
	
	AbstractMultiValueHolder(String property, T t, Class clazz, String xmlTag) {
		super(property, t, clazz);
		this.withTag = true;
		this.xmlTag = xmlTag;
	}
	
    @Override
    public void setProperty(String property) {
        super.setProperty(property);
        if(ordered == true) {
            orderList.setProperty(property);
        }
    }

    @Override
    protected void invalidateExtraInfo() {
        if(ordered == true) {
            orderList.invalidateCache();
        }
    }
    
    @Override
    public void setData(DataMap data) {
        super.setData(data);
        if(ordered == true) {
            orderList.setData(data);
        }
    }

    @Override
    public void setClassInfo(Map classInfo) {
        super.setClassInfo(classInfo);
        if(ordered == true) {
            orderList.setClassInfo(classInfo);
        }
    }

	public void clear() {
		
		if(nameSpace != null) {
			// Bound clear deletes the entries under the prefix built from namespace and property,
			// and the order list's own entry, without touching t.
			ConfigWriteUtils.removeEnityWithDot(PrefixHandler.concatPrefix(nameSpace, property));
			if(ordered == true) {
				ConfigWriteUtils.removeExplicit(PrefixHandler.concatPrefix(orderList.getNameSpace(), orderList.getProperty()));				
			}
		} else {
			doClear();
		}
	}
	
	/**
	 * The default refuses; the map and collection subclasses override it to clear t.
	 */
	protected void doClear() {
		throw new UnsupportedOperationException();
	}
	
}
