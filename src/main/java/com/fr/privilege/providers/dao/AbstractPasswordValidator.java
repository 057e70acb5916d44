/*
 * Base for password validators whose subclasses supply validatePassword(String, String). Encoding
 * is identity by default and decoding returns its input. The salted check falls back to the
 * unsalted one only when the salt is empty. The XML methods do nothing and toJSONObject returns
 * null.
 */
package com.fr.privilege.providers.dao;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractPasswordValidator implements PasswordValidator {
    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean validatePassword(String encPassword, String rawPassword, String salt) {
        // An empty salt delegates to the unsalted check. DaoAuthenticationProvider passes "" here
        // whenever shouldIgnoreUsername is true, which it is for this class.
        if (StringUtils.isEmpty(salt)) {
            return validatePassword(encPassword, rawPassword);
        }
        // Any non-empty salt is logged at info level and rejected.
        FineLoggerFactory.getLogger().info("unexpected way using class password validator.");
        return false;
    }

    @Override
    public boolean shouldIgnoreUsername() {
        return true;
    }

    @Override
    public String encodePassword(String rawPassword, String salt) {
        // With an empty salt this goes to encodePassword(String), which here returns the raw text.
        // A non-empty salt returns the raw text directly, so both branches give the input
        // unchanged unless a subclass overrides encodePassword(String).
        if (StringUtils.isEmpty(salt)) {
            return encodePassword(rawPassword);
        }
        return rawPassword;
    }

    @Override
    public String encodePassword(String rawPassword) {
        return rawPassword;
    }

    @Override
    public String decodePassword(String encPassword) {
        return encPassword;
    }
}
