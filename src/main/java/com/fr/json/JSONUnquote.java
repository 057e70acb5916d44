package com.fr.json;

/**
 * 编码时不加引号、原样写入的内容, 如JavaScript代码
 */
public interface JSONUnquote extends JSONString {
}
