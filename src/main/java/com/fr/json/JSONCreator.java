package com.fr.json;

/**
 * 可以转成JSONObject的对象
 */
public interface JSONCreator {

    /**
     * 创建JSON对象
     *
     * @return JSON对象
     * @throws Exception 异常
     */
    JSONObject createJSON() throws Exception;
}
