/*
 * A mutable single-slot box for any Object, filled by wrap, a constructor or set. get returns the
 * value cast to the requested type only when CommonUtils.objectInstanceOf accepts it; otherwise it
 * returns null, as it does for an empty holder.
 */
package com.fr.stable.bridge;

import com.fr.common.annotations.Open;
import com.fr.stable.CommonUtils;

/**
 * Object 的持有者。
 * <p/>
 * 可用以接收控制反转前的数据,最后存储主要对象实体Object
 *
 */
@Open
public final class ObjectHolder {

	public static ObjectHolder wrap(Object object) {
		return new ObjectHolder(object);
	}

	private Object obj;

	public ObjectHolder() {
	}

	public ObjectHolder(Object obj) {
		this.obj = obj;
	}

	public final void set(Object obj) {
		this.obj = obj;
	}

	public final <T> T get(Class<? extends T> clazz) {
		if (CommonUtils.objectInstanceOf(obj, clazz)) {
			return (T)obj;
		}

		return null;
	}
}
