package com.fr.stable.pinyin;

/**
 * 拼音的格式
 */
public enum PinyinFormat {
    /**
     * 不带声调，例如"zhong"
     */
    WITHOUT_TONE
}
