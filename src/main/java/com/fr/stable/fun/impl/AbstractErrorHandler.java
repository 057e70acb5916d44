/*
 * Base error handler with layer index -1 and API level 1. Both error overloads, one for
 * FRException and one for IntelligenceLocalizedException, have empty bodies and touch neither the
 * request nor the response. Subclasses override whichever overload they need.
 */
package com.fr.stable.fun.impl;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.stable.FRException;
import com.fr.stable.fun.ErrorHandler;
import com.fr.stable.fun.mark.API;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@API(level = 1)
public abstract class AbstractErrorHandler implements ErrorHandler{

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public void error(HttpServletRequest req,
                      HttpServletResponse res,
                      FRException error) {

    }

    @Override
    public void error(HttpServletRequest req, HttpServletResponse res,
                      IntelligenceLocalizedException e) {

    }
}
