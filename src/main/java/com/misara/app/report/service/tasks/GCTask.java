/*
 * Periodically logs JVM heap figures on one static, shared Timer thread and asks the runtime for a
 * garbage collection when free memory is more than a tenth of the current heap. Nothing runs until
 * cleanMemory is called, which queues a MemTask that first fires 30 seconds later and then every
 * 10 minutes.
 */
package com.misara.app.report.service.tasks;

import com.huawei.bsp.log.Logger;
import com.huawei.bsp.log.OssLogFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.springframework.stereotype.Component;

/**
 * GC TASK
 *
 */
@Component
public class GCTask {
    private static final Logger LOGGER = OssLogFactory.getLogger(GCTask.class);

    private static final Timer TIMER = new Timer();

    private static final Runtime RUNTIME = Runtime.getRuntime();

    private static final long DELAY = 30 * 1000L;

    private static final long INTERVAL_PERIOD = 10 * 60 * 1000L;

    private static final double FREE_MEMORY_PERCENT = 0.1;

    public void cleanMemory() {
        // purge only drops cancelled tasks from the timer queue; each call still adds another
        // repeating task, so two calls mean two checks per period.
        TIMER.purge();
        TimerTask task = new MemTask();
        TIMER.scheduleAtFixedRate(task, DELAY, INTERVAL_PERIOD);
    }

    public static class MemTask extends TimerTask {
        @Override
        public void run() {
            long totalMemory = RUNTIME.totalMemory();
            long freeMemory = RUNTIME.freeMemory();
            LOGGER.warn("<<<<<<JVM totalMemory is {}, freeMemory is {}>>>>>>", totalMemory, freeMemory);
            // Example: 1000 MB total and 150 MB free gives 0.15, which is above 0.1, so gc is
            // requested; with 50 MB free nothing happens.
            if (freeMemory / (double) totalMemory > FREE_MEMORY_PERCENT) {
                LOGGER.warn("free part bigger than 30%, will start gc");
                RUNTIME.gc();
            }
        }
    }
}
