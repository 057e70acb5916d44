/*
 * Accumulates the cell counts reported for one session and, at power-of-two call counts (1st, 2nd,
 * 4th, 8th and so on), saves the running total as a memory metric for the current thread's
 * session. record is the entry point; save runs only from it and reads SQL time, SQL text and
 * elapsed time from SessionLocalManager.
 */
package com.fr.web.core;

import com.fr.intelli.metrics.SupervisoryConfig;
import com.fr.intelli.record.MeasureObject;
import com.fr.intelli.record.MeasureUnit;
import com.fr.intelli.record.MetricRegistry;
import com.fr.stable.web.SessionProvider;
import com.fr.web.session.SessionLocalManager;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionExecutionStatus {
    private AtomicInteger times = new AtomicInteger(0);
    private AtomicInteger cellCount = new AtomicInteger(0);

    /**
     * Zero or negative counts are rejected before any counter changes.
     */
    public void record(int cells) {
        if (cells <= 0) {
            throw new IllegalArgumentException("cells must above 0");
        }
        int totalCells = cellCount.addAndGet(cells);
        int currentTimes = times.incrementAndGet();
        // Saving only on power-of-two call counts makes metric writes grow logarithmically with
        // the number of calls: calls 1, 2, 4 and 8 save, while 3, 5, 6 and 7 do not.
        if (isPowerOf2(currentTimes)) {
            save(totalCells);
        }
    }

    public int getCellCount() {

        return cellCount.get();
    }

    private boolean isPowerOf2(int n) {
        // Clearing the lowest set bit leaves zero only for a power of two; here n starts at 1, so
        // the zero case does not arise.
        return (n & (n - 1)) == 0;
    }

    protected void save(int cells) {
        SessionProvider session = SessionLocalManager.getSession();
        if (session != null) {
            MeasureObject measureObject = MeasureObject.create();
            measureObject.memory(MeasureUnit.build(cells, SupervisoryConfig.getInstance().getUnitMemory()).measureMemory());
            measureObject.sqlTime(SessionLocalManager.getSqlTime());
            measureObject.sql(SessionLocalManager.getSql());
            measureObject.consume(System.currentTimeMillis() - session.getStartTime());
            // The metric is added under the session id only when durableEntity returns an entity.
            Object entity = session.durableEntity(measureObject, null, null, UUID.randomUUID().toString());
            if (entity != null) {
                MetricRegistry.getMetric().accumulate(session.getSessionID(), entity);
            }
        }


    }
}
