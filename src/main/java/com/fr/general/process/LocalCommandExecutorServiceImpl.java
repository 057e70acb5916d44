/*
 * Runs an external command under a deadline and captures its standard output. executeCommand
 * starts the process and closes its stdin. Two StreamWrapperThreads drain stdout and stderr so the
 * child does not stall on full pipes. The exit code is awaited on a pooled thread, bounded by the
 * timeout. Failures and timeouts are recorded in the ExecuteResult instead of being thrown.
 * closeAll then cancels the wait, closes both streams, interrupts the readers and destroys the
 * process.
 */
package com.fr.general.process;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.general.log.MessageFormatter;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LocalCommandExecutorServiceImpl implements LocalCommandExecutorService {

    /**
     * Cached-style pool: the SynchronousQueue hands each wait task straight to an idle or new
     * thread, and idle threads end after 3 seconds.
     */
    private static ExecutorService pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            3L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new NamedThreadFactory("LocalCommand"));

    @Override
    public ExecuteResult executeCommand(String[] cmds, long timeout) {
        // The default of exit code -1 with empty output is what callers get for an empty command
        // array or a negative timeout.
        ExecuteResult result = new ExecuteResult(-1, "");
        if (ArrayUtils.getLength(cmds) == 0 || timeout < 0) {
            return result;
        }

        Process proc = null;
        InputStream outStream = null;
        InputStream errStream = null;
        StreamWrapperThread outThread = null;
        StreamWrapperThread errThread = null;
        Future<Integer> future = null;
        try {
            FineLoggerFactory.getLogger().info(InterProviderFactory.getProvider().getLocText("Fine-Core_Base_Get_Machine_Info_Prompt", StringUtils.join(" ", cmds)));
            proc = Runtime.getRuntime().exec(cmds);
            // The child gets no input; closing stdin lets a command that reads it see end of
            // stream.
            proc.getOutputStream().close();
            outStream = proc.getInputStream();
            outThread = new StreamWrapperThread(outStream);
            outThread.start();
            errStream = proc.getErrorStream();
            errThread = new StreamWrapperThread(errStream);
            errThread.start();
            final Process p = proc;
            Callable<Integer> callable = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // waitFor blocks, so running it on the pool lets future.get below enforce the
                    // timeout.
                    p.waitFor();
                    return p.exitValue();
                }
            };
            future = pool.submit(callable);
            // Timeout in milliseconds. A value of 0 throws TimeoutException unless the wait task
            // has already finished.
            int exitVal = future.get(timeout, TimeUnit.MILLISECONDS);
            result.setExitCode(exitVal);
            // getContent blocks until stdout reaches end of stream; stderr is drained but never
            // stored in the result.
            result.setExecuteOut(outThread.getContent());
        } catch (TimeoutException e) {
            setException(result, e, MessageFormatter.format("run command {} failed due to timeout {}", StringUtils.join(" ", cmds), timeout).getMessage());
        } catch (Exception e) {
            setException(result, e, MessageFormatter.format("run command {} failed due to {}", StringUtils.join(" ", cmds), e.getMessage()).getMessage());
        } finally {
            // Runs on success too, so the process is destroyed and the wait task cancelled on
            // every path.
            closeAll(future, errThread, outThread, outStream, errStream, proc);
        }
        return result;
    }

    private void setException(ExecuteResult result, Exception e, String errMsg) {
        result.setErrorMsg(errMsg);
        result.setEx(e);
    }

    private void closeAll(Future<Integer> future, StreamWrapperThread errThread, StreamWrapperThread outThread, InputStream outStream, InputStream errStream, Process proc) {
        if (future != null) {
            try {
                // Interrupts the pooled thread if it is still inside waitFor, returning it to the
                // pool.
                future.cancel(true);
            } catch (Exception ignore) {
            }
        }
        closeThread(outStream, outThread);
        closeThread(errStream, errThread);
        if (proc != null) {
            proc.destroy();
        }
    }

    /**
     * Closes the stream so the reader loop can end, then interrupts the reader thread; a stream
     * that was never obtained is skipped.
     */
    private void closeThread(InputStream stream, StreamWrapperThread thread) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
            if (thread != null && !thread.isInterrupted()) {
                thread.interrupt();
            }
        }
    }
}
