/*
 * Email setup extension: builds mail session properties from host, port, account, password and
 * auth, encodes mail text, and chooses the charset.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.util.Map;

public interface EmailProcessor extends Immutable {

    public final static String XML_TAG = "EmailProcessor";

    public final static int CURRENT_LEVEL = 1;

    Map<String, Object> loadMailProperties(String machine, String port, String account, String password, String auth);

    String encodeEmailText(String text);
    /**
     * *****让fvs可以可以插件控制charset******
     * @return  返回对应的字符
     */
    String charset();
}
