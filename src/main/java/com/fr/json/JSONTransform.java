package com.fr.json;

/**
 * 可以与JSONObject互相转换的对象
 */
public interface JSONTransform extends JSONCreator {

    /**
     * 从JSON对象读取
     *
     * @param jo JSON对象
     * @throws Exception 异常
     */
    void parseJSON(JSONObject jo) throws Exception;
}
