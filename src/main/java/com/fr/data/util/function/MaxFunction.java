/*
 * Tracks the largest non-null value passed to addData, ordering values with the given comparator,
 * or a DefaultComparator when none is given. reset clears the running value to null, so getResult
 * is null until a non-null value arrives. cal_when_traverse_result keeps a running numeric maximum
 * as the single Group in a GroupList.
 */
package com.fr.data.util.function;

import com.fr.base.FComparator;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;
import com.fr.data.util.DefaultComparator;

import java.util.ArrayList;

/**
 * 最大值公式, 默认忽略null值
 */

public class MaxFunction extends AbstractDataFunction{
	private FComparator comparator = null;
	/**
	 * The constructor's reset() replaces this start value with null.
	 */
	private Object maxResult = new Double(Double.MIN_VALUE);
	
	public MaxFunction(){
		this(null);
	}
	
	public MaxFunction(FComparator c){
		super();
		
		if (c == null) {
			c = new DefaultComparator();
		}
		
		setComparator(c);
		reset();
	}
	
	public FComparator getComparator() {
		return comparator;
	}
	
	public void setComparator(FComparator comparator) {
		this.comparator = comparator;
	}

	public void reset(){
		this.maxResult = null;
	}
	
	/**
	 * 添加一组数据
	 */
	public void addData(Object v){
		if (v == null) {
			return ;
		}
		
		// The first non-null value is taken without any comparison.
		if (maxResult == null) {//当第一次发现新的加入的值不是null的时候,将此值作为base值.
			this.maxResult = v;
			return ;
		}
		
		// The value is replaced only when strictly greater: with values 3, 7, 7, 5 the kept value
		// is the first 7.
		if(comparator.compare(maxResult, v) < 0){
			this.maxResult = v;
		} else {
		    //maxResult仍然保持现状
		}
	}
	
	/**
	 * 返回结果
	 */
	public Object getResult(){
		return maxResult;
	}
	
    @Override
    public String getFormula() {
        return "max";
    }

    /**
     * Both the stored value and cur must be Numbers and are compared as doubles, e.g. stored 4 and
     * cur 9 give 9.0; the first call stores cur unchanged.
     */
    @Override
    public void cal_when_traverse_result(GroupList gl, Object cur){
        gl.getV_list();
        ArrayList g = gl.getG();
        if(g.size() > 0){
            Group e = (Group) g.get(0);
            double max_v = ((Number)e.getValue()).doubleValue();
            double cur_v = ((Number)cur).doubleValue();
            e.setValue(new Double(Math.max(max_v, cur_v)));
        }else{
            g.add(new Group(cur));
        }
    }

}
