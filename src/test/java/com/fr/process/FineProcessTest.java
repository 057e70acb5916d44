package com.fr.process;

import com.fr.process.engine.FineJavaProcessFactory;
import com.fr.process.engine.core.FineProcessContext;
import com.fr.process.engine.core.FineProcessEngineEvent;
import com.fr.process.engine.core.FineProcessHeartBeat;
import com.fr.stable.StableUtils;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertFalse;

/**
 * A child JVM started by the program's process factory, which runs it through its own launcher
 * (FineProcessEntry) with the pipe to the parent on its stdin and stdout.
 */
public class FineProcessTest {

    /**
     * The same TYPE starts the child, receives the heartbeat, and is unregistered in finally.
     */
    private static final FineProcessType TYPE = new FineProcessType() {
        @Override
        public String obtain() {
            return "test-child";
        }
    };

    /**
     * The child's main: it waits, so that only a DESTROY from the parent ends the child soon.
     */
    public static void main(String[] args) throws InterruptedException {
        // A 60 s sleep is far past the 20 s wait below, so a child that ends in time was ended by
        // DESTROY.
        Thread.sleep(60000);
    }

    @Test
    public void childIsDestroyedAfterAHeartbeat() throws Exception {
        File dir = Files.createTempDirectory("process").toFile();
        // The running JVM's java binary and class path are used, so the child can load this class
        // as its entry.
        FineProcess process = FineJavaProcessFactory.create()
                .javaRuntime(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java")
                .classPath(System.getProperty("java.class.path"))
                .directory(dir.getAbsolutePath())
                .entry(FineProcessTest.class)
                .startProcess(TYPE);
        try {
            // the child has no listener for the heartbeat
            new FineProcessHeartBeat().beat(TYPE);
            process.getPipe().fire(FineProcessEngineEvent.DESTROY);
            long end = System.currentTimeMillis() + 20000;
            // Polls every 50 ms for up to 20 s until both the child and its output reader are
            // gone.
            while ((process.isAlive() || pipeReaderRuns()) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertFalse(process.isAlive());
            // the reader of the child's output ends with that output
            assertFalse(pipeReaderRuns());
        } finally {
            // Unregistering in finally lets a later start of the same type register again.
            FineProcessContext.unregister(TYPE);
            StableUtils.deleteFile(dir);
        }
    }

    /**
     * True while any thread has the pipe monitor's Producer on its stack. The match is by class
     * name suffix.
     */
    private static boolean pipeReaderRuns() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().endsWith("FineProcessPipeMonitor$Producer")) {
                    return true;
                }
            }
        }
        return false;
    }
}
