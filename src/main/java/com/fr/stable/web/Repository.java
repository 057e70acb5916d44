package com.fr.stable.web;

import com.fr.common.annotations.Open;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@Open
public interface Repository {
    /**
     * 获取该种浏览器的对应对象
     * @return 返回该种浏览器的对应对象
     */
    BrowserProvider getBrowser();

    String checkoutObject(Object o, String imgParam);

	/**
     * 获取image
     * @param img 图片对象
     * @return 默认返回空字符串
     */
    default String checkoutImage(Object img) {
        // Implementations that do not override this yield an empty string, never null.
        return "";
    }

    String getServletURL();

    String getSessionID();

    /**
     * 返回 HttpServletRequest
     * @return 返回 HttpServletRequest
     */
    HttpServletRequest getHttpServletRequest();

    /**
     * 参数
     * @param para 参数
     * @return 返回参数
     */
    String getHTTPRequestParameter(String para);

    /**
     * Looks up a localized string for the given key.
     */
    String i18n(String key);

    CalculatorProvider getCalculator();

    /**
     * Used together with the font scale when sizing output for the device.
     */
    int getResolution();

    Map<String, Object> getReportParameterMap();

    /**
     * 获取设备类型，目前只有移动端使用
     *
     * @return Device
     */
    Device getDevice();

    /**
     * 获取报表的缩放比例，移动端使用
     *
     * @return double
     */
    double getFontScale();

    /**
     * 设置报表的缩放比例，移动端使用
     */
    void setFontScale(double fontScale);
}
