/*
 * Writes an error to the HTTP response, with one overload for each kind of failure: any Throwable,
 * a plain message, an FRException or an IntelligenceLocalizedException.
 */
package com.fr.stable.fun;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.stable.FRException;
import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 错误处理接口。
 */
public interface ErrorHandler extends Immutable{
    public final static String MARK_STRING = "ErrorHandler";

    public final static int CURRENT_LEVEL = 1;

    /**
     * Overloads are chosen by the argument's declared type at compile time, so an exception held
     * in a Throwable variable always reaches this overload.
     */
    public void error(HttpServletRequest request, HttpServletResponse response, Throwable throwable);

    public void error(HttpServletRequest request, HttpServletResponse response, String errMsg);

    public void error(HttpServletRequest request, HttpServletResponse response, FRException e);

    public void error(HttpServletRequest request, HttpServletResponse response, IntelligenceLocalizedException e);
}
