package com.fr.data.util.function;

import com.fr.data.impl.GroupList;

import java.io.Serializable;

/**
 * Aggregation contract: reset, addData once per value, then getResult.
 */
public interface DataFunction extends  Cloneable, Serializable {
    /**
     * Clears accumulated state so the instance can be reused.
     */
    void reset();

    void addData(Object value);

    /**
     *获取计算结果
     */
    Object getResult();

    /**
     * Hook for adding a value to a group list while traversing results.
     */
    void cal_when_traverse_result(GroupList gl, Object value);

    void cal_after_traverse_result(GroupList gl);

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param obj the reference object with which to compare.
     * @return <code>true</code> if this object is the same as the obj
     *         argument; <code>false</code> otherwise.
     */
    public boolean equals(Object obj);

    /**
     * Creates and returns a copy of this object.
     *
     * @return a clone of this instance.
     * @throws CloneNotSupportedException if the object's class does not support the
     *                                    <code>Cloneable</code> interface.
     */
    public Object clone() throws CloneNotSupportedException;
    
    public String getFormula();
}
