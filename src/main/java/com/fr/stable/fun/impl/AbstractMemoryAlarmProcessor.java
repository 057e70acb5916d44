/*
 * Base for MemoryAlarmProcessor implementations. By default doSessionCheck returns false for every
 * request without reading the request or the response, so a subclass must override it to turn the
 * check on.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.MemoryAlarmProcessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractMemoryAlarmProcessor implements MemoryAlarmProcessor {


    /**
     * 用来判断是否要进行session Check, 默认不检查session check 默认是false.
     *
     * @return 是否检查
     */
    @Override
    public boolean doSessionCheck(HttpServletRequest req, HttpServletResponse res) throws Exception {
        return false;
    }
}
