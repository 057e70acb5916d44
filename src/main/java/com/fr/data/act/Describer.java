/*
 * Declares one hook that adds content to a supplied JSON object, given a repository and
 * calculator.
 */
package com.fr.data.act;

import com.fr.json.JSONObject;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;

public interface Describer {
    void mixinJSON(Repository rep, CalculatorProvider cal, JSONObject jo);
}
