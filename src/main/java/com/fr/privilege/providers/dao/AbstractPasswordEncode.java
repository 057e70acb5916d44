/*
 * Base for password encoders whose subclasses supply encodePassword(String). Validation encodes
 * the raw password and compares the result with the stored text. Its XML methods do nothing,
 * toJSONObject returns null, and decoding returns its input.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractPasswordEncode implements PasswordValidator {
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
    public boolean validatePassword(String encPassword, String rawPassword) {
        return ComparatorUtils.equals(encPassword, encodePassword(rawPassword));
    }

    @Override
    public boolean validatePassword(String encPassword, String rawPassword, String salt) {
        // Goes through encodePassword(raw, salt), so with an empty salt this is the same as the
        // unsalted check.
        return ComparatorUtils.equals(encPassword, encodePassword(rawPassword, salt));
    }

    @Override
    public boolean shouldIgnoreUsername() {
        return true;
    }

    @Override
    public String encodePassword(String rawPassword, String salt) {
        // With an empty salt the subclass encoding applies. Any non-empty salt returns the raw
        // password unchanged, so the salted check then compares the stored text with plain text.
        if (StringUtils.isEmpty(salt)) {
            return encodePassword(rawPassword);
        }
        return rawPassword;
    }

    @Override
    public String decodePassword(String encPassword) {
        return encPassword;
    }
}
