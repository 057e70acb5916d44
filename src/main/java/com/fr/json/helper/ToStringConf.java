package com.fr.json.helper;

import com.fr.json.JSONException;
import com.fr.json.revise.EmbedJson;

/**
 * 把值转成JSON文本的方式, 可通过JSONConf替换
 */
public interface ToStringConf {

    /**
     * 默认: 按JSON编码
     */
    ToStringConf DEFAULT = new ToStringConf() {
        @Override
        public String toString(Object value) throws JSONException {
            // Failures surface as EncodeException, a JSONException, so callers catching
            // JSONException still see them.
            return EmbedJson.encode(value);
        }
    };

    /**
     * 转成JSON文本
     *
     * @param value 值
     * @return JSON文本
     * @throws JSONException 无法转换
     */
    String toString(Object value) throws JSONException;
}
