/*
 * Sends events from this process to another one as framed text on an output stream. fire hands
 * each event to a single worker thread, which calls syncFire. syncFire serializes the event,
 * Base64-encodes it and wraps it between the head and tail markers from FineProcessConstants
 * before writing. stop ends the worker.
 */
package com.fr.process.engine.pipe;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.Event;
import com.fr.log.FineLoggerFactory;
import com.fr.process.engine.PipeFire;
import com.fr.process.engine.core.FineProcessConstants;
import com.fr.stable.ArrayUtils;
import com.fr.stable.serialize.SerializationUtils;
import com.fr.third.guava.io.BaseEncoding;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FineProcessPipeFire implements PipeFire {

    /**
     * Having only one worker thread means events passed to fire are written one at a time, in the
     * order they were submitted.
     */
    private final ExecutorService service = Executors.newFixedThreadPool(1, new NamedThreadFactory("FineProcessPipeFire"));

    private OutputStream out;

    public FineProcessPipeFire(OutputStream out) {
        this.out = out;
    }

    @Override
    public <T> void fire(final Event<T> event) {

        service.submit(new Runnable() {
            @Override
            public void run() {
                syncFire(event);
            }
        });
    }

    /**
     * 事件序列化并 base64 编码后，前后分别拼接 HEAD_ARRAY 和 TAIL_ARRAY 来标识此次传输事件的开始和结束
     *
     * @param t
     */

    @Override
    public <T> void syncFire(Event<T> t) {
        try {

            byte[] bytes = BaseEncoding.base64().encode(SerializationUtils.serialize(t)).getBytes();
            // The head marker lets the reading side tell event lines apart from other output on
            // the same stream. The tail marker closes the frame.
            bytes = ArrayUtils.addAll(ArrayUtils.addAll(FineProcessConstants.HEAD_ARRAY, bytes), FineProcessConstants.TAIL_ARRAY);

            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // On a write failure the error is logged and that event is dropped. It is not retried.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void stop() {
        // shutdown lets tasks already queued finish, but the executor then rejects any new submit
        // from fire.
        service.shutdown();
    }
}
