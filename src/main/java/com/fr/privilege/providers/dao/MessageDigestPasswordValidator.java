/*
 * Encodes passwords with CommonCodeUtils.md5Encode, using a configured salt and algorithm.
 * Validation compares the encoded result with the stored text, ignoring case. The salt and
 * algorithm are attributes of this validator's own XML element, read and written together. A
 * shared constant instance uses an empty salt with MD5.
 */
package com.fr.privilege.providers.dao;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CommonCodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 *  信息摘要的密码编码器
 */
public class MessageDigestPasswordValidator extends AbstractPasswordValidator {
    /**
     * 进行MD5编码的PasswordValidator
     */
    public static final PasswordValidator MD5_PASSWORD_VALIDATOR = new  MessageDigestPasswordValidator("", "MD5");

    /**
     *  Salt参数
     */
    private Object salt;

    /**
     * 算法名
     */
    private String algorithm;

    /**
     *  构造函数
     */
    public MessageDigestPasswordValidator() {

    }

    /**
     * 构造函数
     * @param salt Salt参数
     * @param algorithm 算法名
     */
    public MessageDigestPasswordValidator(Object salt, String algorithm) {
        this.salt = salt;
        this.algorithm = algorithm;
    }

    @Override
    public boolean validatePassword(String encPassword, String rawPassword) {
        // Prefixing "" turns a null stored password into the text "null" instead of throwing.
        // equalsIgnoreCase lets stored text that differs only in letter case still match.
        return ("" + encPassword).equalsIgnoreCase(encodePassword(rawPassword));
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // Uses encrypt value 2, where ClassPasswordValidator uses 1, and an empty myencrypt.
        jo.put("encrypt", 2);
        jo.put("myencrypt", "");
        return jo;
    }

    /**
     * 读入密码转换配置
     * @param reader XMLableReader
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isAttr()) {
            // Missing attributes set the fields to null, overwriting any values given to the
            // constructor.
            salt = reader.getAttrAsString("salt",null);
            algorithm =  reader.getAttrAsString("algorithm",null);
        }
    }

    /**
     * 写入密码转换配置
     * @param writer XMLPrintWriter
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Null fields are not written, so a round trip keeps them null.
        if(salt!=null){
            writer.attr("salt",salt.toString());
        }
        if(algorithm!=null){
            writer.attr("algorithm",algorithm);
        }
    }

    @Override
    public String encodePassword(String rawPassword, String salt) {
        // An empty call-time salt falls back to the configured salt. A non-empty one replaces it,
        // with the configured algorithm either way.
        if (StringUtils.isEmpty(salt)) {
            return encodePassword(rawPassword);
        }
        return CommonCodeUtils.md5Encode(rawPassword, salt, algorithm);
    }

    @Override
    public String encodePassword(String rawPass) {
        // Uses the salt field, an Object that is null after the no-argument constructor until
        // configuration sets it.
        return CommonCodeUtils.md5Encode(rawPass, salt, algorithm);
    }
}
