/*
 * Base for collection-valued config holders whose elements must be UniqueKey objects. When a
 * namespace is bound, writes go through the subclass hooks doSetInternal, addInternal and
 * removeInternal; when unbound, they change the local collection t directly. An ordered holder
 * also keeps element ids, in sequence, in orderList, a string collection holder that is updated
 * after each hook call. A Set is refused for ordered holders because its iteration order is not
 * fixed.
 */
package com.fr.config.holder;

import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * 数组型配置项的父类
 */
public abstract class AbstractCollectionHolder<T> extends AbstractMultiValueHolder<Collection> {
	
	protected AbstractCollectionHolder(String property, Collection t, Class clazz) {
		super(property, t, clazz);
	}
	
	protected AbstractCollectionHolder(String property, Collection t, Class clazz, String xmlTag) {
		super(property, t, clazz, xmlTag);
	}
	
	/**
	 * With ordered true, a Set is rejected and orderList is created as an empty string collection
	 * holder for element ids.
	 */
	protected AbstractCollectionHolder(String property, Collection t, Class clazz, String xmlTag, boolean ordered) {
		super(property, t, clazz, xmlTag);
		if(ordered == true) {
			if (t instanceof Set) {
				throw new IllegalArgumentException("can not guarantee the access order of set");
			}
			this.ordered = true;
			this.orderList = Holders.collection(new ArrayList(), String.class);
		}
	}
	
	protected AbstractCollectionHolder(String property, Collection t, Class clazz, boolean ordered) {
		super(property, t, clazz);
		if (ordered == true) {
			if (t instanceof Set) {
				throw new IllegalArgumentException("can not guarantee the access order of set");
			}
			this.ordered = true;
			this.orderList = Holders.collection(new ArrayList(), String.class);
		}
	}

	@Override
	protected void doSet(Collection t) {
		// Only a bound holder persists; for example, setting [a, b] with ids x and y stores
		// through doSetInternal and then sets orderList to [x, y]. A null collection is rejected
		// only for ordered holders, after doSetInternal has run.
		if(nameSpace != null) {
			this.doSetInternal(t);
			if(ordered == true) {
				if(t == null) {
					throw new IllegalArgumentException("collection cannot be null");
				}
				List orderIdList = new ArrayList();
				for(Object ie : t) {
					if(ie instanceof UniqueKey) {
						orderIdList.add(((UniqueKey)ie).getId());					
					}
				}
				orderList.set(orderIdList);
			}
		} else {
			this.t = t;
		}
	}
	
	protected abstract void doSetInternal(Collection t);

    public void add(Object ie) {
		if(!(ie instanceof UniqueKey)) {
			throw new IllegalArgumentException("add object should be a subtype of UniqueKey");

		}
		if(nameSpace != null) {
			this.addInternal(ie);
			if(ordered == true) {
				// The lock makes the contains-then-add check atomic among callers that lock this
				// holder, so one id is listed once.
				synchronized (this) {
					Collection order = orderList.get();
					String id = ((UniqueKey)ie).getId();
					if(!order.contains(id)) {
						orderList.add(id);
					}
				}				
			}
			// recordVersion and invalidateCache run only on the bound path, after both the element
			// and its order id are written.
			this.recordVersion();
			invalidateCache();
		} else {
			t.add(ie);
		}
    }
	
	protected abstract void addInternal(Object ie);

    public void remove(Object ie) {
		if(!(ie instanceof UniqueKey)) {
			throw new IllegalArgumentException("put object should be a subtype of UniqueKey");
		}
		if(nameSpace != null) {
			this.removeInternal(ie);
			if(ordered == true) {
				synchronized (this) {
					orderList.remove(((UniqueKey)ie).getId());
				}
			}
		} else {
			t.remove(ie);
		}
    }
	
	protected abstract void removeInternal(Object ie);
	
	@Override
	protected void doClear() {
		t.clear();
	}

}
