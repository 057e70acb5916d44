/*
 * Reads framed events from an input stream and dispatches them to registered listeners. A producer
 * thread reads the stream line by line. Base64 frames are deserialized and routed:
 * FineProcessEngineEvent objects go to eventQueue, and all other payloads go to messageQueue as
 * text. A consumer thread takes from eventQueue and fires each event through the dispatcher. info
 * polls messageQueue. Listeners should be registered with listen before the matching events
 * arrive.
 */
package com.fr.process.engine.pipe;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.process.engine.PipeMonitor;
import com.fr.process.engine.ProcessEventDispatcher;
import com.fr.process.engine.core.CarryMessageEvent;
import com.fr.process.engine.core.FineProcessConstants;
import com.fr.process.engine.core.FineProcessEngineEvent;
import com.fr.process.engine.core.FineProcessEventDispatcher;
import com.fr.stable.StringUtils;
import com.fr.stable.serialize.SerializationUtils;
import com.fr.third.guava.io.BaseEncoding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
 触发两个线程一个读取并放入到队列，一个消耗队列给Listener触发事件
 */


@SuppressWarnings("unchecked")
public class FineProcessPipeMonitor implements PipeMonitor {

    /**
     * Two threads, one for the producer and one for the consumer, so a slow listener does not stop
     * the stream from being read.
     */
    private final ExecutorService service = Executors.newFixedThreadPool(2, new NamedThreadFactory("FineProcessPipeMonitor"));

    private final ProcessEventDispatcher processEventDispatcher = new FineProcessEventDispatcher();

    private final BlockingQueue<Event> eventQueue = new LinkedBlockingQueue<Event>();

    private final BlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>();

    /**
     * volatile so that isStarted sees a change made by start or stop from another thread.
     */
    private volatile boolean started = false;

    private InputStream in;

    private Producer producer;

    private Consumer consumer;

    public FineProcessPipeMonitor(InputStream in) {
        this.in = in;
        this.producer = new Producer();
        this.consumer = new Consumer();
    }

    @Override
    public void start() {
        // A second call while already started does nothing, so the producer and consumer are each
        // submitted only once.
        if (!isStarted()) {
            started = true;
            collectEvent();
            autoFire();
        }
    }

    private void collectEvent() {
        service.submit(producer);
    }

    private class Producer implements Runnable {

        volatile boolean cancel = false;
        @Override
        public void run() {
            // The loop body runs only once. readEvent keeps reading until the stream ends or
            // fails, and then the break ends the producer.
            while (!cancel) {
                try {
                    readEvent(in);
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                break;
            }
        }

        public void stop() {
            this.cancel = true;
        }
    }

    private void readEvent(InputStream in) throws IOException {
        Object o;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String info;
        while ((info = reader.readLine()) != null) {

            // A line counts as an event only if it starts with the fixed marker and is longer than
            // the head array. The marker is cut off, and the rest is decoded as Base64.
            if (info.length() > FineProcessConstants.HEAD_ARRAY.length && info.startsWith("-ZnGpDtePMx0KrHh")) {
                info = info.substring("-ZnGpDtePMx0KrHh".length());

                byte[] bytes = BaseEncoding.base64().decode(info);
                addEventObject(bytes);
            } else if (StringUtils.isNotEmpty(info)) {
                // Non-empty lines without the marker are echoed to standard output. Empty lines
                // are skipped.
                System.out.println(info);
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private void addEventObject(byte[] bytes) {
        try {

            Object o = SerializationUtils.deserialize(bytes);
            // Any payload that is not a FineProcessEngineEvent is cast to CarryMessageEvent. A
            // different type throws ClassCastException, which is caught below and logged, and that
            // line is lost.
            if (o instanceof FineProcessEngineEvent) {
                eventQueue.put((Event) o);
            } else {
                messageQueue.put(((CarryMessageEvent) o).info());
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void autoFire() {
        service.submit(consumer);
    }

    @Override
    public void stop() {
        // The cancel flags are checked only between loop passes. A consumer blocked in take may
        // still be waiting after this.
        this.started = false;
        producer.stop();
        consumer.stop();
        service.shutdown();
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public <T> void listen(Event<T> event, Listener<T> listener) {
        processEventDispatcher.listen(event, listener);
    }

    private class Consumer implements Runnable {

        volatile boolean cancel = false;
        @Override
        public void run() {
            while (!cancel) {
                try {
                    // take blocks until an event arrives. When interrupted, the loop goes round
                    // again and rechecks cancel instead of exiting.
                    Event event = eventQueue.take();

                    processEventDispatcher.fire(event);
                } catch (InterruptedException e) {
                    continue;
                }
            }
        }

        public void stop() {
            this.cancel = true;
        }
    }

    @Override
    public String info() {
        try {
            // Waits up to 2 seconds for a message. It returns null if none arrives in that time,
            // and an empty string if the wait is interrupted.
            return messageQueue.poll(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return "";
        }
    }
}
