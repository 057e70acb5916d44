/*
 * Keeps only the most recent value passed to addData; reset restores the empty string, and
 * getFormula returns null.
 */
package com.fr.data.util.function;

/**
 * none的结果是最后一个数据
 */

public class NoneFunction extends AbstractDataFunction{
	private Object result;
	
	public NoneFunction(){
		super();
		reset();
	}
	
	public void reset(){
		this.result = "";
	}
	
	public void addData(Object v){
		// Null is stored like any other value.
		this.result = v;
	}
	
	public Object getResult(){
		return this.result;
	}
	
    @Override
    public String getFormula() {
        return null;
    }

}
