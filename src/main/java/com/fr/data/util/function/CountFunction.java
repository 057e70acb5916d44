/*
 * Counts every value passed to addData, null included, and reports the count as an Integer; the
 * constructor and reset set the count to zero. After traversal, the GroupList counter is added as
 * a group.
 */
package com.fr.data.util.function;

import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;

public class CountFunction extends AbstractDataFunction {
    private int countResult;


    public CountFunction() {
        super();
        reset();
    }


    @Override
    public void reset() {
        countResult = 0;
    }

    @Override
    public void addData(Object value) {
        countResult++;
    }


    @Override
    public Object getResult() {
        return new Integer(countResult);
    }
    
    public String getFormula(){
    	return "count";
    }
    
    public void cal_after_traverse_result(GroupList gl){
    	gl.getG().add(new Group(new Integer(gl.getCounter())));
    }
}
