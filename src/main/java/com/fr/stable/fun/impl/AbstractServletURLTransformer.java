/*
 * Default ServletURLTransformer that accepts every request and leaves every URL unchanged. The
 * image, write and resource prefix methods return the value they receive, and icon CSS is never
 * reset. Subclasses override only the hooks they need.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.CheckOut;
import com.fr.stable.fun.ServletURLTransformer;
import com.fr.stable.fun.mark.API;
import com.fr.stable.web.BrowserProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * 模板中Image,Write,Entry的路径都是servlet=WebReport&op=write....的形式，本类用于统一拦截处理该部分的路径调用，
 * 可用于平台处理servlet一些路径前的前缀内容
 *
 */
@API(level = 1)
public abstract class AbstractServletURLTransformer extends AbstractProvider implements ServletURLTransformer {

    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * 是否作用于当前请求
     *
     * @param request 当前请求
     * @return 是否作用于当前请求
     */
    @Override
    public boolean accept(HttpServletRequest request) {
        // Returns true for every request without inspecting it.
        return true;
    }


    @Override
    public boolean shouldResetIconCss(String param, BrowserProvider browserProvider) {
        // Both the parameter and the browser are ignored.
        return false;
    }

    @Override
    public String prefixForImage(String value, String imageId) {
        // imageId is ignored and the value is returned as is.
        return value;
    }

    /**
     * 传入行列坐标名称，对于链接等可以在此处更改value对应的link
     *
     * @param value  value
     * @param colRow 如A1
     * @return 更改后的link
     */
    @Override
    public String prefixForWrite(String value, Object writeEvent, String colRow) {
        // writeEvent and colRow (for example A1) are ignored here.
        return value;
    }

    /**
     * 更改链接前缀
     *
     * @param value         路径
     * @param resourceCheck 资源检查
     * @return 前缀
     */
    @Override
    public String prefixForResource(String value, CheckOut resourceCheck) {
        // resourceCheck is not consulted, and the path comes back unchanged.
        return value;
    }


}
