package com.fr.stable.query.restriction;

import com.fr.stable.FCloneable;
import com.fr.stable.query.data.column.Column;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Restriction接口
 * </p>
 *
 */
public interface Restriction extends FCloneable{
    
    /**
     * 返回Restriction类型
     * 
     * @return Restriction类型
     */
    public RestrictionType getType();
    
    /**
     * 返回Restriction列名(区别于tag)，代表了Restriction作用的列
     * 
     * @return Restriction列名
     */
    public String getColumnName();

    /**
     * Set when the restriction was built from a Column through the RestrictionFactory Column
     * overloads rather than from a name.
     */
    public Column getColumn();

    /**
     * 返回提供给Restriction的列的值
     * 
     * @return Restriction的列值
     */
    public Object getColumnValue();
    
    /**
     * 返回提供给Restriction的列的值（多个）
     * 
     * @return Restriction的列值集合
     */
    public Set<?> getColumnValues();
    
    /**
     * 是否有子限制
     * 
     * @return 是否有子限制
     */
    public boolean hasChildRestrictions();
    
    /**
     * 返回子限制
     * 
     * @return 子限制
     */
    public List<Restriction> getChildRestrictions();
    
    /**
     * 将原先的限制中的列名更换成新的列名
     * 
     * @param newNames 一个用于原列名-新列名映射的Map
     * @return 带有新列名的限制
     */
    public Restriction convertColumnNames(Map<String, String> newNames);

    /**
     * clone
     *
     * @return  clone返回的结果
     */
    Restriction clone() throws CloneNotSupportedException;
}
