/*
 * Holds process-wide static helper configurations for parsing keys, parsing values and converting
 * to strings, each starting at its DEFAULT. registerHelper replaces one of them, picked by the
 * argument's type, and the getters return whichever was set last.
 */
package com.fr.json;

import com.fr.json.helper.ParseKeyConf;
import com.fr.json.helper.ParseValueConf;
import com.fr.json.helper.ToStringConf;

/**
 * JSON配置类，对JSONparser和toString的Helper进行管理
 */
public class JSONConf {
    private static ParseKeyConf parserKeyHelper = ParseKeyConf.DEFAULT;
    private static ParseValueConf parseValueHelper = ParseValueConf.DEFAULT;
    private static ToStringConf toStringHelper = ToStringConf.DEFAULT;

    public static ParseKeyConf getParserKeyHelper() {
        return parserKeyHelper;
    }

    public static ParseValueConf getParseValueHelper() {
        return parseValueHelper;
    }

    public static ToStringConf getToStringConf() {
        return toStringHelper;
    }

    /**
     * A null argument is ignored, so a helper is never cleared; a bare null literal would not
     * compile, since it matches all three overloads.
     */
    public static void registerHelper(ParseValueConf parseValueConf) {
        if (parseValueConf == null) {
            return;
        }
        parseValueHelper = parseValueConf;
    }

    public static void registerHelper(ParseKeyConf parserKeyConf) {
        if (parserKeyConf == null) {
            return;
        }
        parserKeyHelper = parserKeyConf;
    }

    public static void registerHelper(ToStringConf toStringConf) {
        if (toStringConf == null) {
            return;
        }
        toStringHelper = toStringConf;
    }
}
