/*
 * A Service adapter that drops the session ID. The four-argument process passes the request, the
 * response and op to an abstract three-argument process.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class NoSessionIDService implements Service {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res, op);
    }

    abstract public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
