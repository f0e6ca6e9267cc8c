/*
 * Checks that PerformanceBuilder keeps a separate log for each thread, formats it as name=value
 * pairs joined by commas in the order added, and empties it whenever getLog is called.
 */
package com.assaabloy.shared.dsr.dao;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class PerformanceBuilderTest {

    @Test
    public void gathersTimesPerThreadAndStartsAfreshAfterGetLog() throws Exception {
        // Read once first, so entries left on this thread by earlier code do not show up.
        PerformanceBuilder.getInstance().getLog();
        PerformanceBuilder.getInstance().addLog("save", 12);
        PerformanceBuilder.getInstance().addLog("load", 3);

        AtomicReference<String> otherThreadLog = new AtomicReference<String>();
        Thread other = new Thread(() -> {
            PerformanceBuilder.getInstance().addLog("other", 1);
            otherThreadLog.set(PerformanceBuilder.getInstance().getLog());
        });
        other.start();
        other.join();

        assertEquals("other=1", otherThreadLog.get());
        assertEquals("save=12,load=3", PerformanceBuilder.getInstance().getLog());
        assertEquals("", PerformanceBuilder.getInstance().getLog());
    }
}
