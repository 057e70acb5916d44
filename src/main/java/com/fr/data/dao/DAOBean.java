/*
 * Base for persisted objects keyed by a long id, where -1 marks an object not yet stored. equals
 * first requires the exact same runtime class. It then uses equals4NoPersistence when either side
 * has a negative id, and equals4Properties when both are stored. Subclasses supply both
 * comparisons and the property hash.
 */
package com.fr.data.dao;

import java.io.Serializable;

/**
 * 以 long 型 id 为主键的数据访问对象.
 * 已持久化(id 不小于0)的对象按全部属性比较, 未持久化的对象只比较业务属性.
 */
public abstract class DAOBean implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键, 未持久化时为 -1
     */
    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return 由属性算出的哈希值
     */
    protected abstract int hashCode4Properties();

    /**
     * 包括 id 在内的属性比较
     */
    public abstract boolean equals4Properties(Object obj);

    /**
     * 未持久化时的比较, 默认同 equals4Properties
     */
    protected boolean equals4NoPersistence(Object obj) {
        return equals4Properties(obj);
    }

    @Override
    public int hashCode() {
        return hashCode4Properties();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        DAOBean other = (DAOBean) obj;
        // A stored object and an unsaved one, for example ids 5 and -1, are still compared with
        // equals4NoPersistence.
        if (this.id < 0 || other.id < 0) {
            return equals4NoPersistence(obj);
        }
        return equals4Properties(obj);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
