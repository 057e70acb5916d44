/*
 * Builds an array that counts from one value to another. Numbers go through IntList.range with a
 * step, and dates are made by adding whole-day offsets from the same helper to a start date. run
 * only dispatches on whether the first argument is a Date. Each branch parses its own arguments,
 * rejects a zero step with ERROR_VALUE and wraps the result in an FArray.
 */
package com.fr.function;

import com.fr.base.Utils;
import com.fr.cache.list.IntList;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Date;

public class RANGE extends AbstractFunction{
	/**
	 * 取得range序列的内容.如果是数据则启用循环,如果是时间日期则按天增长
	 * @param args 参数对象
	 * @return Objec对象
	 */
    public Object run(Object[] args) {

        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        
        // Only the first argument decides the mode, so a Date start with a non-Date end still goes
        // to the date branch.
        if (args[0] instanceof Date) {
        	
        	return this.rangeDate(args);
        	
        } else {
        	return this.rangeNumber(args);
        }
        
    }
    
    
    private Object rangeNumber(Object[] args) {
    	
    	// These defaults serve the one-argument form, which counts from 1 up to the given number.
    	int start = 1;
        int end = 1;
        int step = 1;
        try {
            if (args.length == 1) {
                // With one argument, RANGE(5) gives start 1, end 6 and step 1, because the end is
                // set one past the bound before IntList.range gets it.
                end = Utils.string2Number(args[0].toString()).intValue() + 1;
            } else if (args.length >= 2) {
                // The step is read first because the end adjustment below depends on its sign.
                if (args.length > 2) {
                    step = Utils.string2Number(args[2].toString()).intValue();
                }
                start = Utils.string2Number(args[0].toString()).intValue();
                // The end is pushed one unit further in the step's direction: RANGE(10,1,-3) gives
                // start 10, end 0 and step -3.
                end = Utils.string2Number(args[1].toString()).intValue() + (step > 0 ? 1 : -1);
            }
        } catch (NumberFormatException e) {
        	log(e.getMessage(), e);

        	return Primitive.ERROR_VALUE;
        }

        // An explicit step of 0 yields ERROR_VALUE before IntList.range is ever called.
        if (step == 0) {
            return Primitive.ERROR_VALUE;
        }
        int[] rset = IntList.range(start, end, step);
        Integer[] rval = new Integer[rset.length];

        // Each int is boxed so that FArray receives Integer objects.
        for (int i = 0; i < rset.length; i++) {
            rval[i] = new Integer(rset[i]);
        }
        return new FArray(rval);
    	
    	
    }
    
    private Object rangeDate(Object[] args) {
    	
    	if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Date start = DateUtils.createDate(2009, 10, 23);
        Date end = DateUtils.createDate(2009, 10, 23);
        int step = 1;
        try {
        	
        	//只输入了开始时间 一个时间  
            if (args.length == 1) {
            	
            	// A lone date returns a one-element array holding that date.
            	Date[] dates = new Date[1];
            	dates[0] = (Date)args[0];
            	
                return new FArray(dates);
                
            } else if (args.length >= 2) {
            	
                if (args.length > 2) {
                    step = Utils.string2Number(args[2].toString()).intValue();
                }
                
                start = (Date)args[0];
                end = (Date)args[1];
                
            }
        } catch (NumberFormatException e) {
        	log(e.getMessage(), e);

        	return Primitive.ERROR_VALUE;
        }

        if (step == 0) {
            return Primitive.ERROR_VALUE;
        }
        
        //拿差值
        double subDate = DateUtils.subtractDate(end, start, "d");
        // The day difference is truncated to an int, so partial days are dropped.
        int count = (int)subDate;
        
        // Offsets are day counts from the start. Two dates three days apart give count 3 and
        // IntList.range(0, 4, 1), while a negative step uses count - 1 as the bound instead.
        int[] rset = IntList.range(0, count + (step > 0 ? 1 : -1), step);
        Date[] dates = new Date[rset.length];

        for (int i = 0; i < rset.length; i++) {
        	// Each offset is added to the start as a number of days.
        	dates[i] = DateUtils.datePlusInteger(start, rset[i]);
        }
        
        return new FArray(dates); 
    	
    }

    public com.fr.stable.script.Function.Type getType() {
        return Function.ARRAY;
    }
}
