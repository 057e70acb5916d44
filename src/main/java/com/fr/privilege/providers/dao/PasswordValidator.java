/*
 * Defines the password checking and encoding contract that extends CustomPasswordCryptProcessor,
 * with an XML tag, a prefix marker and three integer type codes. EMPTY_PASSWORD_VALIDATOR is a
 * built-in stateless implementation: it encodes with CodeUtils.customPasswordEncode, never
 * decodes, and ignores the user name. Its three-argument validatePassword uses ENCODE_PREFIX to
 * decide whether the input must be decoded first.
 */
package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.CustomPasswordCryptProcessor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 密码加密接口
 */
public interface PasswordValidator extends CustomPasswordCryptProcessor {
    String XML_TAG = "PasswordValidator";

    /**
     * A raw password that starts with this marker is decoded with CodeUtils.passwordDecode before
     * the default validator compares it.
     */
    String ENCODE_PREFIX = "___";

    int PV_MD5 = 2;
    int PV_CLASS = 1;
    int PV_SHA_256 = 0;


    /**
     * Holds no fields, so XML reading and writing have nothing to persist, and toJSONObject always
     * reports the same fixed settings.
     */
    PasswordValidator EMPTY_PASSWORD_VALIDATOR = new PasswordValidator() {
        @Override
        public int currentAPILevel() {
            return 1;
        }

        @Override
        public int layerIndex() {
            return -1;
        }

        /**
         * 不做复制，直接返回当前对象
         *
         * @return 当前对象
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            // Returns the same instance, so every "copy" is this one shared object, which works
            // only because it has no mutable state.
            return this;
        }

        @Override
        public boolean validatePassword(String rawPassword, String encodedPassword) {
            // The concatenation turns a null raw password into the text "null", so a null input
            // matches only a stored value of "null".
            return StringUtils.equals("" + rawPassword, encodedPassword);
        }

        @Override
        public void readXML(XMLableReader reader) {

        }

        @Override
        public void writeXML(XMLPrintWriter writer) {

        }

        @Override
        public boolean validatePassword(String rawPassword, String encodePassword, String username) {
            // The input is kept as typed because rawPassword may be replaced by its decoded form.
            // rawPassword must be non-null because startsWith is called on it. With a stored value
            // "abc", the check passes if the decoded input is "abc", if the input is literally
            // "abc", or if the input equals customPasswordEncode("abc").
            String startPassword = rawPassword;
            if (rawPassword.startsWith(ENCODE_PREFIX)) {
                // 以___开头的密码先解码
                rawPassword = CodeUtils.passwordDecode(rawPassword);
            }

            // 依次比对：解码后的密码、原始输入、原始输入与存储密码加密后的值
            return ComparatorUtils.equals(rawPassword, encodePassword)
                    || ComparatorUtils.equals(startPassword, encodePassword)
                    || ComparatorUtils.equals(startPassword, CodeUtils.customPasswordEncode(encodePassword));
        }

        @Override
        public String encodePassword(String rawPassword, String username) {
            // The user name plays no part in encoding, which matches shouldIgnoreUsername
            // returning true.
            return CodeUtils.customPasswordEncode(rawPassword);
        }

        @Override
        public String encodePassword(String rawPassword) {
            return CodeUtils.customPasswordEncode(rawPassword);
        }

        @Override
        public String decodePassword(String encodePassword) {
            // Identity: encoded values are returned unchanged rather than reversed.
            return encodePassword;
        }

        @Override
        public boolean shouldIgnoreUsername() {

            return true;
        }

        @Override
        public JSONObject toJSONObject() throws JSONException {
            JSONObject jo = JSONObject.create();
            // The fixed pair of encrypt 0 and an empty myencrypt describes this default validator
            // to JSON consumers.
            jo.put("encrypt", 0);
            jo.put("myencrypt", "");
            return jo;
        }
    };


    /**
     * 验证密码
     *
     * @param rawPassword     原始密码
     * @param encodedPassword 数据库中密码
     * @return 是否合法密码
     */
    boolean validatePassword(String rawPassword, String encodedPassword);


    /**
     * 验证密码
     *
     * @param rawPassword    原始密码
     * @param encodePassword 数据库中密码
     * @param userName       用户名
     * @return true:密码合法
     */
    boolean validatePassword(String rawPassword, String encodePassword, String userName);

    /**
     * 加密
     *
     * @param password 明文密码
     * @param username 用户名
     * @return 密文密码
     */
    String encodePassword(String password, String username);


    /**
     * 判断是否要忽略用户名
     *
     * @return 是否忽略用户名
     */
    boolean shouldIgnoreUsername();


    JSONObject toJSONObject() throws JSONException;
}
