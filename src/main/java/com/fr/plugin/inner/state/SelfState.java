/*
 * States a plugin reports, each with a fixed integer code: NORMAL is 0, FUNCTION_UNAVAILABLE is 1.
 */
package com.fr.plugin.inner.state;

/**
 * 1、作为上层插件返回给adpator的状态码
 * 2、作为上层插件内部自己的状态码
 */
public enum SelfState {

    /**
     * 状态码
     */
    NORMAL(0),
    FUNCTION_UNAVAILABLE(1);

    SelfState(int state){
        this.code = state;
    }

    private int code;

    public int getCode(){
        return code;
    }
}
