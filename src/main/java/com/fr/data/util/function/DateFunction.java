package com.fr.data.util.function;

import java.sql.Date;

/**
 * 时间类型的结果取最后一个非null对象数据
 */

public class DateFunction extends AbstractDataFunction{
	private Date result;
	
	public DateFunction(){
		super();
		reset();
	}
	
	public void reset(){
		this.result = new Date(System.currentTimeMillis());
	}
	
	public void addData(Object v){
		if (v == null) {
			return ;
		}
		
		if (v instanceof Date) {
			this.result = (Date)v;
		}else {
			try {
				// Non-Date values take their first 10 characters as yyyy-mm-dd; a text under 10
				// characters throws StringIndexOutOfBoundsException, which is not caught here.
				this.result = Date.valueOf(v.toString().substring(0, 10));
			} catch(NumberFormatException nfe) {
				result = null;
			}
		}
	}
	
	public Object getResult(){
		return new Long(this.result.getTime());
	}
	
    @Override
    public String getFormula() {
        return "date";
    }
}
