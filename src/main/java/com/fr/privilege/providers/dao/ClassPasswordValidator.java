/*
 * Hands password checks to a validator class named in configuration. The name comes from the
 * className attribute of a ClassPasswordDecodeAttr element. On first use, createPasswordDecode
 * loads and instantiates that class and caches the instance. Every validate, encode and
 * shouldIgnoreUsername call then goes to the cached instance. If loading fails, the empty
 * validator is cached instead.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 密码密文转换
 */
public class ClassPasswordValidator extends AbstractPasswordValidator {

    private String className = null;

    /**
     * Stays null until first use and is not reset by setClassName, so changing the name after a
     * call does not change this instance's delegate. A clone copies the reference.
     */
    private PasswordValidator _passwordDecode = null;

    public ClassPasswordValidator() {
        super();
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Creation is lazy and unsynchronized. It needs a class with a public no-argument constructor
     * that implements PasswordValidator. A null or unknown name, a failing constructor or a wrong
     * type (ClassCastException) all end in the catch.
     */
    private PasswordValidator createPasswordDecode() {
        if (_passwordDecode == null) {
            try {
                _passwordDecode = (PasswordValidator) GeneralUtils.classForName(getClassName()).newInstance();
            } catch (Exception e1) {
                FineLoggerFactory.getLogger().error("ClassName: " + this.getClassName());
                FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
                // The fallback is cached too, so the class is not loaded again and the error is
                // logged once per instance.
                _passwordDecode = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
            }
        }
        return _passwordDecode;
    }

    @Override
    public boolean validatePassword(String encPassword, String rawPassword) {
        return createPasswordDecode().validatePassword(encPassword, rawPassword);
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if ("ClassPasswordDecodeAttr".equals(name)) {
                // A missing attribute leaves the current class name as it is.
                String nameStr = reader.getAttrAsString("className", null);
                if (nameStr != null) {
                    this.setClassName(nameStr);
                }
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClassPasswordDecodeAttr")
                .attr("className", this.getClassName())
                .end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean shouldIgnoreUsername() {
        return createPasswordDecode().shouldIgnoreUsername();
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // The encrypt value here is 1, where MessageDigestPasswordValidator uses 2. myencrypt
        // carries the configured class name.
        jo.put("encrypt", 1);
        jo.put("myencrypt", this.getClassName());
        return jo;
    }

    @Override
    public boolean validatePassword(String encPassword, String rawPassword, String salt) {
        // An empty salt uses the unsalted path, which also goes to the delegate. A non-empty salt
        // is passed on to the delegate, whereas the inherited method would reject it.
        if (StringUtils.isEmpty(salt)) {
            return validatePassword(encPassword, rawPassword);
        }
        return createPasswordDecode().validatePassword(encPassword, rawPassword, salt);
    }

    @Override
    public String encodePassword(String rawPassword, String salt) {
        // Same split as validation, so the delegate decides both the unsalted and the salted
        // encoding.
        if (StringUtils.isEmpty(salt)) {
            return createPasswordDecode().encodePassword(rawPassword);
        }
        return createPasswordDecode().encodePassword(rawPassword, salt);
    }

    @Override
    public String encodePassword(String rawPassword) {
        return createPasswordDecode().encodePassword(rawPassword);
    }
}
