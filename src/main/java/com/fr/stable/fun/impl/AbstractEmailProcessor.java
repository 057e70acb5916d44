/*
 * Base for email processors with layer index -1 and API level 1. The charset defaults to
 * JavaMail's default Java charset name.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.EmailProcessor;
import com.fr.stable.fun.mark.API;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

@API(level = 1)
public abstract class AbstractEmailProcessor implements EmailProcessor{

    /**
     * 重载内核中的邮件设置的策略调用
     * 功能扩展的时候不能越底做bottom之后的逻辑处理
     */
    @Override
    public int layerIndex() {
        return -1;
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String charset() {
        return MimeUtility.getDefaultJavaCharset();
    }

    /**
     * MimeUtility.encodeText returns all-ASCII text unchanged and otherwise produces an RFC 2047
     * encoded word. If the charset is unsupported, the raw content is returned instead of failing.
     */
    @Override
    public String encodeEmailText(String content) {
        try {
            return  MimeUtility.encodeText(content);
        } catch (UnsupportedEncodingException e) {
            return content;
        }
    }
}
