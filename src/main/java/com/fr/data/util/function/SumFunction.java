/*
 * Accumulates a running double total through the inherited addData(v, sum) helper, and getResult
 * converts that total with FunctionHelper.asNumber; reset sets it back to 0.
 */
package com.fr.data.util.function;

import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;
import com.fr.general.script.FunctionHelper;

import java.util.ArrayList;

/**
 * 求总和公式
 */
public class SumFunction extends AbstractDataFunction{
	private double sumResult;
	
	public SumFunction(){
		super();
		reset();
	}
	
	public void reset(){
		this.sumResult = 0;
	}
	
	/**
	 * 添加一组数据
	 */
	public void addData(Object v){
		sumResult = addData(v, sumResult);
	}
	
	/**
	 * 返回结果
	 */
	public Object getResult(){
		return FunctionHelper.asNumber(sumResult);
	}
	
    @Override
    public String getFormula() {
        return "sum";
    }
    
    @Override
    public void cal_after_traverse_result(final GroupList gl){
        ArrayList g = gl.getG();
        // Appends one Group carrying the GroupList's own sum as a Double, so this total comes from
        // gl rather than from sumResult.
        g.add(new Group(Double.valueOf(gl.getSum())));
    }
}
