/*
 * Tracks the smallest value passed to addData, skipping null and Primitive.NULL, with the given
 * comparator or a DefaultComparator when none is given. reset sets the running value to null, so
 * getResult is null until a usable value arrives. cal_when_traverse_result keeps a running numeric
 * minimum as the single Group in a GroupList.
 */
package com.fr.data.util.function;

import com.fr.base.FComparator;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;
import com.fr.data.util.DefaultComparator;
import com.fr.general.ComparatorUtils;
import com.fr.stable.Primitive;

import java.util.ArrayList;

/**
 * 最小值公式, 默认忽略null值
 */
public class MinFunction extends AbstractDataFunction{
	private FComparator comparator = null;
	/**
	 * The constructor's reset() overwrites this start value with null.
	 */
	private Object minResult = new Double(Double.MAX_VALUE);

	
	public MinFunction(){
		this(null);
	}
	
	public MinFunction(FComparator c){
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
		this.minResult = null;
	}
	
	/**
	 * 添加一组数据
	 */
	public void addData(Object v){
		if (v == null || ComparatorUtils.equals(Primitive.NULL, v)) {
			return ;
		}
		
		// The first usable value is taken without any comparison.
		if (minResult == null) {//当第一次发现新的加入的值不是null的时候,将此值作为base值.
			this.minResult = v;
			return ;
		}
		
		// The value is replaced only when strictly smaller: with 5, 2, 2, 8 the first 2 is kept.
		if(comparator.compare(minResult, v) > 0){
			this.minResult = v;
		} else {
		    //minResult仍然保持现状
		}
	}
	
	/**
	 * 返回结果
	 */
	public Object getResult(){
		return minResult;
	}
	
    @Override
    public String getFormula() {
        return "min";
    }

    /**
     * Values are read as Number and compared as doubles, e.g. stored 4 and cur 1 give 1.0; the
     * first call stores cur unchanged.
     */
    @Override
    public void cal_when_traverse_result(GroupList gl, Object cur){
        gl.getV_list();
        ArrayList g = gl.getG();
        if(g.size() > 0){
            Group e = (Group) g.get(0);
            double min_v = ((Number)e.getValue()).doubleValue();
            double cur_v = ((Number)cur).doubleValue();
            e.setValue(new Double(Math.min(min_v, cur_v)));
        }else{
            g.add(new Group(cur));
        }
    }
}
