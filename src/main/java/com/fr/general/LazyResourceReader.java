/*
 * Reads classpath resources into memory and returns them as byte streams, keeping the bytes of
 * chosen paths. readResource decides for each path whether to cache it, then gets the bytes
 * through createResourceBytes. That method runs a ResourceReadTask on a fixed pool and waits for
 * it. The task asks the shared LazyCalculateContainer for the path and supplies a
 * ResourceBytesCreator, which loads the resource from the classpath root. Callers reach the reader
 * through getInstance, which builds one lazily with double-checked locking.
 */
package com.fr.general;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.lazy.LazyCalculateContainer;
import com.fr.stable.collections.lazy.LazyValueCreator;
import com.fr.stable.fun.impl.AbstractResourceReadProcessor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class LazyResourceReader extends AbstractResourceReadProcessor {
    /**
     * Marked volatile so the double-checked test in getInstance sees a fully built instance.
     */
    private static volatile LazyResourceReader instance;

    private static LazyCalculateContainer<byte[]> container = new LazyCalculateContainer<byte[]>();

    /**
     * The pool holds the processor count plus one threads, each named after this reader.
     */
    private ExecutorService pool = com.fr.module.ModuleContext.getExecutor().newFixedThreadPool(
            Runtime.getRuntime().availableProcessors() + 1,
            new NamedThreadFactory("LazyResourceReader"));

    /**
     * A path-to-bytes cache shared by all instances.
     */
    private static Map<String, byte[]> cachedBytes;

    static {
        cachedBytes = new ConcurrentHashMap<String, byte[]>();
    }

    public static LazyResourceReader getInstance() {
        if (null == instance) {
            synchronized (LazyResourceReader.class) {
                if (null == instance) {
                    instance = new LazyResourceReader();
                }
            }
        }
        return instance;
    }

    @Override
    public InputStream readResource(String path) {

        byte[] bytes = null;

        if (needCache(path)) {
            if (cachedBytes.containsKey(path)) {
                bytes = cachedBytes.get(path);
            } else {
                bytes = createResourceBytes(path);
                // Only non-empty results are stored, so a path that yields nothing is read again
                // on every request.
                if (null != bytes && bytes.length > 0) {
                    cachedBytes.put(path, bytes);
                }
            }
        } else {
            bytes = createResourceBytes(path);
        }
        // Null and zero-length bytes both end as a null stream, so callers cannot tell a missing
        // resource from an empty one.
        if (null != bytes && bytes.length > 0) {
            return new ByteArrayInputStream(bytes);
        }
        return null;
    }

    private byte[] createResourceBytes(String path) {
        byte[] bytes = null;
        ResourceReadTask task = new ResourceReadTask(path);
        try {
            // Blocks until the task finishes. Any exception from submitting, running or waiting is
            // swallowed, and the method returns null.
            bytes = pool.submit(task).get();
        } catch (Exception e) {
            // a failed read yields null
        }
        return bytes;
    }

    @Override
    public String[] cachedResources() {
        return new String[]{"/com/fr/web/controller/decision/entrance/resources/unavailable.html"};
    }


    private class ResourceReadTask implements Callable<byte[]> {
        String path;

        public ResourceReadTask(String path) {
            this.path = path;
        }

        @Override
        public byte[] call() throws Exception {
            // Delegates to the shared container and hands it a creator that can load the bytes for
            // this path.
            return container.get(path, new ResourceBytesCreator(path));
        }
    }

    private class ResourceBytesCreator implements LazyValueCreator<byte[]> {
        String path;

        public ResourceBytesCreator(String path) {
            this.path = path;
        }

        @Override
        public byte[] create() {
            InputStream input = null;
            if (StringUtils.isNotEmpty(path)) {
                // A path without a leading slash gets one, so "a/b.txt" and "/a/b.txt" load the
                // same classpath resource instead of resolving relative to the package of
                // GeneralUtils.
                if (path.startsWith("/")) {
                    input = GeneralUtils.class.getResourceAsStream(path);
                } else {
                    input = GeneralUtils.class.getResourceAsStream("/" + path);
                }
            }
            if (null != input) {
                return IOUtils.inputStream2Bytes(input);
            }
            // An empty path or a missing resource yields an empty array, which readResource treats
            // as not found.
            return new byte[0];
        }
    }

}
