package com.fr.json.helper;

import com.fr.json.JSONException;

/**
 * 把某一类对象转成JSON文本的方式
 *
 * @param <T> 对象类型
 */
public interface ToStringHelper<T> {

    /**
     * 转成JSON文本
     *
     * @param t 对象
     * @return JSON文本
     * @throws JSONException 无法转换
     */
    String toString(T t) throws JSONException;
}
