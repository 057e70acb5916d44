/*
 * Maps a format name to JSON or HTML, ignoring case; parse returns HTML for null or unknown names,
 * so it never returns null.
 */
package com.fr.stable.web;

/**
 * 请求返回给页面的数据类型
 */
public enum Format {
    JSON("json"),
    HTML("html");

    private String name;

    Format(String name) {
        this.name = name;
    }

    public static Format parse(String name) {
        for (Format format : Format.values()) {
            if (format.name.equalsIgnoreCase(name)) {
                return format;
            }
        }
        return Format.HTML;
    }
}
