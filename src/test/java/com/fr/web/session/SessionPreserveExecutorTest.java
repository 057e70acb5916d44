/*
 * Checks that a task run by SessionPreserveExecutor on a pooled session hands the task's exception
 * to the caller unchanged and removes that session's id from SessionPoolManager. The session is a
 * dynamic proxy registered under a fresh id before the task runs.
 */
package com.fr.web.session;

import com.fr.config.InMemoryConfig;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.SessionPoolManager;
import org.junit.Rule;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * Tasks run through SessionPreserveExecutor on a session of the session pool.
 */
public class SessionPreserveExecutorTest {

    /**
     * JUnit applies this rule around each test, so the test runs against an in-memory
     * configuration.
     */
    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    @Test
    public void failingTaskClosesTheSessionAndThrowsToTheCaller() throws Exception {
        // The nanoTime suffix keeps the id apart from ids that other tests put in the shared pool.
        final String id = "preserve" + System.nanoTime();
        SessionPoolManager.addSessionID((SessionProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SessionProvider.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only getSessionID gives an answer; every other call on the proxy returns
                        // null.
                        return "getSessionID".equals(method.getName()) ? id : null;
                    }
                }));
        try {
            SessionPreserveExecutor.getInstance().execute(new SessionPreserveExecutor.Task(id) {
                @Override
                public void run() throws Exception {
                    throw new java.io.IOException("export failed");
                }
            });
            fail("the task's failure did not reach the caller");
        } catch (java.io.IOException expected) {
            // The same IOException the task threw arrives here, with its message intact.
            assertEquals("export failed", expected.getMessage());
        }
        // The failed task leaves its session id out of the pool.
        assertFalse(SessionPoolManager.hasSessionID(id));
    }
}
