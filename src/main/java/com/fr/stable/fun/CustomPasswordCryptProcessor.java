package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.xml.XMLable;

/**
 * 自定义的密码加密方式
 */
public interface CustomPasswordCryptProcessor extends Immutable, XMLable {

    /**
     * 加密密码
     *
     * @param rawPassword 明文
     * @return 密文
     */
    String encodePassword(String rawPassword);

    /**
     * 解密密码
     *
     * @param encodePassword 密文
     * @return 明文
     */
    String decodePassword(String encodePassword);
}
