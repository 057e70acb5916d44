/*
 * Reads an input stream line by line into a buffer. It uses the command-line encoding from a
 * plugin-provided SystemEncodeProcessor, or UTF-8 when none is available. When reading ends,
 * normally or through an IOException, it sets isStopped and notifies waiters. getContent waits on
 * that signal before returning the text, with each line followed by a newline.
 */
package com.fr.general.process;

import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.fun.SystemEncodeProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 流处理线程
 *
 */
public class StreamWrapperThread extends Thread {

    private InputStream inputStream;

    private StringBuilder buf;

    /**
     * Written by the reader thread and read under the monitor in getContent, which decides whether
     * to wait.
     */
    private volatile boolean isStopped = false;

    public StreamWrapperThread(InputStream inputStream) {
        super("StreamWrapperThread");
        this.inputStream = inputStream;
        this.buf = new StringBuilder();
        this.isStopped = false;
    }

    @Override
    public void run() {
        try {
            String encode = getCharSet();
            InputStreamReader isr = new InputStreamReader(inputStream, encode);
            BufferedReader bfr = new BufferedReader(isr);
            String line = null;
            while ((line = bfr.readLine()) != null) {
                buf.append(line).append("\n");
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        } finally {
            // Set and notified in finally, so an exception during reading still wakes a waiting
            // getContent.
            isStopped = true;
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

    /**
     * UTF-8 stays the default when no extra-core agent or no CustomEncodeProcessor is registered.
     */
    private String getCharSet() {
        String encode = "UTF-8";
        ExtraClassManagerProvider managerProvider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (managerProvider != null) {
            SystemEncodeProcessor systemEncodeProcessor = (SystemEncodeProcessor) managerProvider.getSingle("CustomEncodeProcessor");
            if (systemEncodeProcessor != null) {
                encode = systemEncodeProcessor.getCommandLineEncode();
            }
        }
        return encode;
    }

    public String getContent() {
        synchronized (this) {
            // Waits at most once; an interrupt ends the wait early, and the text read so far is
            // returned.
            if (!isStopped) {
                try {
                    this.wait();
                } catch (InterruptedException ignore) {
                }
            }
        }
        return buf.toString();
    }
}
