/*
 * Lists client device types, each with a lowercase name and a mobile flag. parse trims the input
 * and matches names without regard to case, so " iPhone " gives IPHONE. Null or an unknown name
 * gives PC, the only non-mobile constant.
 */
package com.fr.stable.web;

/**
 * 请求来自的设备类型
 */
public enum Device {
    PC("pc", false),
    ANDROID("android", true),
    IPHONE("iphone", true),
    IPAD("ipad", true),
    MOBILE("mobile", true);

    private String name;
    private boolean mobile;

    Device(String name, boolean mobile) {
        this.name = name;
        this.mobile = mobile;
    }

    /**
     * 由设备类型字符串得到设备, 无法识别时为PC
     *
     * @param name 设备类型
     * @return 设备
     */
    public static Device parse(String name) {
        if (name != null) {
            String trimmed = name.trim();
            for (Device device : Device.values()) {
                if (device.name.equalsIgnoreCase(trimmed)) {
                    return device;
                }
            }
        }
        return PC;
    }

    /**
     * 是否移动端
     *
     * @return 是否
     */
    public boolean isMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }
}
