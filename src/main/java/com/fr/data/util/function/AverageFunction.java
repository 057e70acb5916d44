/*
 * Averages the values it is fed. Each addData folds the value into the running sum through the
 * base helper and counts it, even when the value is null or unparsable, so such values pull the
 * mean down. getResult returns 0 when nothing has been counted.
 */
package com.fr.data.util.function;

import com.fr.data.impl.Group;
import com.fr.data.impl.GroupList;
import com.fr.general.script.FunctionHelper;
import com.fr.third.org.apache.commons.math3.util.MathUtils;

public class AverageFunction extends AbstractDataFunction {
    private double sumResult;
    private double countResult;


    public AverageFunction() {
        super();
        reset();
    }


    @Override
    public void reset() {
        sumResult = 0;
        countResult = 0;
    }


    @Override
    public void addData(Object value) {
        sumResult = addData(value, sumResult);
        countResult++;
    }


    @Override
    public Object getResult() {
        double value = MathUtils.equals(countResult, 0) ? 0 : sumResult / countResult;
        return FunctionHelper.asNumber(value);
    }
    
    public String getFormula(){
    	return "average";
    }
    
    /**
     * Works from the GroupList's own sum and counter rather than this object's fields.
     */
    public void cal_after_traverse_result(GroupList gl){
    	gl.getG().add(new Group(new Double(gl.getSum()/gl.getCounter())));
    }
}
