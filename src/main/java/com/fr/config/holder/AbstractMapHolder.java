/*
 * Base for map-valued config holders. When a namespace is bound, reads go through doGet or
 * doContainsKey while SyncUtils reports true, and writes go through subclass hooks; when unbound,
 * most operations act on the local map t. The key class is learned from the first key written and
 * saved with saveClassHelper, or reloaded from the stored ClassHelper before remove and rename.
 * Ordered holders keep keys in orderList, a private collection holder over a SetList, which also
 * backs index access.
 */
package com.fr.config.holder;

import com.fr.config.entity.ClassHelper;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.utils.ConfigReadUtils;
import com.fr.config.utils.ConfigWriteUtils;
import com.fr.config.utils.SyncUtils;
import com.fr.stable.SetList;
import com.fr.stable.StableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class AbstractMapHolder<T> extends AbstractMultiValueHolder<Map> {

	protected Class keyType;
	

    /**
     * When bound, add and remove write through ConfigWriteUtils using this holder's namespace,
     * property and valueType; when unbound, they change the local collection t.
     */
    private class PrivateColConf<T extends Collection> extends ColConf<Collection> {
		public PrivateColConf(String property, Collection t, Class clazz) {
			super(property, t, clazz);
		}
		
		public PrivateColConf(Collection t, Class clazz) {
			super(t, clazz);
		}

		@Override
		public void add(Object o) {
			if(this.nameSpace != null) {
				ConfigWriteUtils.add2SimpleCollection(this.nameSpace, this.property, this.valueType, o, false);	
			} else {
				t.add(o);
			}
		}

		@Override
		public void remove(Object o) {
			if(this.nameSpace != null) {
				ConfigWriteUtils.removeFromSimpleCollection(this.nameSpace, this.property, this.valueType, o, false);			
			} else {
				t.remove(o);
			}
		}
	}
	
	protected AbstractMapHolder(String property, Map t, Class keyType, Class valueType) {
		super(property, t, valueType);
		this.keyType = keyType;

	}
	
	protected AbstractMapHolder(String property, Map t, Class keyType, Class valueType, boolean ordered) {
		super(property, t, valueType);
		this.keyType = keyType;
		this.ordered = ordered;
		if(ordered == true) {
			// The order list holds keys of keyType and starts from an empty SetList.
			this.orderList = new PrivateColConf(SetList.setList(new ArrayList()), keyType);
		}
	}
	
	protected AbstractMapHolder(String property, Map t, Class keyType, Class valueType, String xmlTag) {
		this(property, t, keyType, valueType, xmlTag, false);
	}
	
	protected AbstractMapHolder(String property, Map t, Class keyType, Class valueType, String xmlTag, boolean ordered) {
		this(property, t, keyType, valueType, ordered);
		this.xmlTag = xmlTag;
		this.withTag = true;
	}

	public Object get(Object key) {
		// A bound read uses the subclass lookup only while SyncUtils.getStatus() is true;
		// otherwise the key is looked up in the map returned by get().
		if(nameSpace != null && SyncUtils.getStatus()) {
			return doGet(key);
		} else {
			return this.get().get(key);
		}
	}
	
	protected abstract Object doGet(Object key);
	
	public boolean containsKey(Object key) {
        if(nameSpace != null && SyncUtils.getStatus()) {
            return doContainsKey(key);
        } else {
            return this.get().containsKey(key);
        }
    }
	
	protected abstract boolean doContainsKey(Object key);

	@Override
	protected void doSet(Map t) {
		if(nameSpace != null) {
			// Key type inference: if keyType is unknown, the first iterated key's class is used
			// and saved as a ClassHelper, so a map with the key "a" yields String. A null or empty
			// map leaves keyType unknown.
			if(keyType == null && t != null && t.size() > 0) {
				for(Object key : t.keySet()) {
					if(keyType != null) {
						break;
					} else {
						keyType = key.getClass();
					}
				}
				if(keyType != null) {
					ConfigWriteUtils.saveClassHelper(nameSpace, property, keyType.getName());
				}
			}
			doSetInternal(t);
			// The order list is replaced with the map's keys in iteration order; a null map gives
			// an empty list.
			if(ordered == true) {
				Collection keys = new ArrayList();
				if(t != null) {
					keys.addAll(t.keySet());
				}
				orderList.set(keys);
			}
		} else {
			this.t = t;
		}
	}
	
	protected abstract void doSetInternal(Map t);
	
	public void put(Object key, Object value) {
		if(nameSpace != null) {
			// The first put on a holder with an unknown key type records the key's class; a null
			// key fails at getClass().
			if(keyType == null) {
				keyType = key.getClass();
				ConfigWriteUtils.saveClassHelper(nameSpace, property, keyType.getName());
			}
			this.putInternal(key, value);
			if(ordered == true) {
				// The key is appended to the order only after putInternal has stored the value.
				synchronized (this) {
					orderList.add(key);
				}
			}
			this.recordVersion();
		} else {
			t.put(key, value);
		}
	}
	
	protected abstract void putInternal(Object key, Object value);
		
	/**
	 * Reloads the key class from the stored ClassHelper and caches it in keyType. Returns null
	 * when none is stored, and wraps ClassNotFoundException in a RuntimeException.
	 */
	protected Class getKeyType() {
		ClassHelper classHelper = ConfigReadUtils.getClassHelper(nameSpace, property);
		if(classHelper == null) return null;
		else {
			try {
				keyType = StableUtils.classForName(classHelper.getClassName());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			return keyType;
		}
	}
		
	public void remove(Object key) {
		if(nameSpace != null) {
        // When no key type is known in memory or in storage, remove returns without calling
        // removeInternal.
        if(keyType == null) {
            if(getKeyType() == null) {
                return;
            }
        }
		this.removeInternal(key);
		if(ordered == true) {
			synchronized (this) {
				orderList.remove(key);
			}
		}
		} else {
			t.remove(key);
		}
	}
	
	protected abstract void removeInternal(Object key);

	public void rename(Object origin, Object current) {
		if(nameSpace != null) {
		if(keyType == null) {
			if(getKeyType() == null) {
				return;
			}
		}
		this.renameInternal(origin, current);
		if(ordered == true) {
			synchronized (this) {
				List orderKeys = (List)orderList.get();
				// Rename keeps the position: an order of [a, b, c] with b renamed to x becomes [a,
				// x, c]. If origin is absent, indexOf gives -1 and set throws.
				int index = orderKeys.indexOf(origin);
				List keys = new ArrayList();
				keys.addAll(orderKeys);
				keys.set(index, current);
				orderList.set(keys);
			}
		}
		} else {
			// Unbound rename moves the value to the new key; a missing origin puts null under
			// current.
			Object value = t.get(origin);
			t.remove(origin);
			t.put(current, value);
		}
	}
	
	protected abstract void renameInternal(Object origin, Object current);

	@Override
	public void doClear() {
		t.clear();
	}

    public int indexOf(Object o) {
        // Keys in missingKeys report -1 even if they appear in the order list.
        if(missingKeys.contains(o)) {
            return -1;
        } else {
            return ((List)orderList.get()).indexOf(o);
        }
    }

    /**
     * Needs an ordered holder. get() runs first, then the key at that index is read from orderList
     * and looked up in t, and missing keys give null.
     */
    public Object get(int index) {
        if (!ordered) {
            throw new UnsupportedOperationException();
        }
        this.get();
        Object key = ((List)orderList.get()).get(index);
        if (missingKeys.contains(key)) {
            return null;
        } else {
            return t.get(key);
        }
    }
}
