/*
 * Declares one hook that builds a JSON array from a session, calculator and servlet request, and
 * may throw any exception.
 */
package com.fr.data.act;

import com.fr.json.JSONArray;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.SessionProvider;

import javax.servlet.http.HttpServletRequest;

public interface Producer {

    JSONArray createJSONData(SessionProvider sessionProvider, CalculatorProvider cal, HttpServletRequest req) throws Exception;
}
