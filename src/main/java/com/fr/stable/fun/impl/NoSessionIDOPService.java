/*
 * A Service adapter that drops both op and the session ID. It forwards only the request and the
 * response to an abstract two-argument process.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class NoSessionIDOPService implements Service {

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res);
    }

    abstract public void process(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
