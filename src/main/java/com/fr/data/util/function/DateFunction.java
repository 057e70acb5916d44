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
				// Non-Date values take their first 10 characters as yyyy-mm-dd.
				this.result = Date.valueOf(v.toString().substring(0, 10));
			} catch(IllegalArgumentException | StringIndexOutOfBoundsException nfe) {
				// Text that is no date, or under 10 characters, is skipped like null.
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
