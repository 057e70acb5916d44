/*
 * A Service adapter that drops the op argument. The four-argument process forwards the request,
 * the response and the session ID to an abstract three-argument process that subclasses implement.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class NoOPService implements Service {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res, sessionID);
    }

    abstract public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
