/*
 * Estimates memory for count items, either from a fixed per-item unit or by deep-measuring sample
 * objects and scaling their average.
 */
package com.fr.intelli.record;

import com.fr.intelli.metrics.memory.MemoryMeter;

public class MeasureUnit {
    private long count;
    private Object[] sample;
    private long unit;

    /**
     * Count and unit are both zero, so measureMemory returns 0.
     */
    public static final MeasureUnit IGNORE = new MeasureUnit(0,0);


    public static MeasureUnit build(long count, Object [] sample){
        return new MeasureUnit(count, sample);
    }

    public static MeasureUnit build(long count, long unit) {
        return new MeasureUnit(count, unit);
    }

    private MeasureUnit(long count, Object[] sample){
        this.count = count;
        this.sample = sample;
    }
    private MeasureUnit(long count, long unit) {
        this.count = count;
        this.unit = unit;
    }

    public long getCount() {
        return count;
    }

    /**
     * Without samples, count 10 and unit 64 give 640. With samples measuring 100 and 150, the
     * average is 250 / 2 = 125, and count 4 gives 500; integer division drops any remainder before
     * scaling.
     */
    public long measureMemory(){
        if (sample == null){
            return count * unit;
        }
        long measure = 0;
        for (Object o : sample) {
            measure += MemoryMeter.build().measureDeep(o);
        }
        return (measure / sample.length) * count;
    }


}
