/*
 * Value object for a product branch and release name. It is normalized on creation and rendered
 * either as URL query text or as a name such as stable-beta.
 */
package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 产品的分支, 如 stable, 以及它的发布名. 来自编译属性文件
 */
public final class Branch {

    private static final String DEFAULT_BRANCH = "stable";
    private static final String ENCODING = "UTF-8";

    private final String name;
    private final String release;

    private Branch(String name, String release) {
        this.name = name;
        this.release = release;
    }

    /**
     * 解析分支, 名称为空时为 stable
     *
     * @param name    分支名
     * @param release 发布名, 可以为空
     * @return 分支
     */
    public static Branch parse(String name, String release) {
        // Blank or null names fall back to stable. A null release becomes empty, so later checks
        // need not handle null.
        String branchName = StringUtils.isBlank(name) ? DEFAULT_BRANCH : name.trim();
        String releaseName = release == null ? StringUtils.EMPTY : release.trim();
        return new Branch(branchName, releaseName);
    }

    /**
     * 作为请求参数追加到URL后面的文本, 如 "&branch=stable&release=beta"; 没有发布名时不带release
     *
     * @return 请求参数文本
     */
    public String toHttpQuery() {
        StringBuilder sb = new StringBuilder("&branch=").append(encode(name));
        if (StringUtils.isNotEmpty(release)) {
            // An empty release is left out. parse("dev", "beta 1") gives
            // "&branch=dev&release=beta+1", and parse(null, null) gives "&branch=stable".
            sb.append("&release=").append(encode(release));
        }
        return sb.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, ENCODING);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is required on every Java platform, so this fallback to the raw text is not
            // expected to run.
            return text;
        }
    }

    @Override
    public String toString() {
        return StringUtils.isEmpty(release) ? name : name + "-" + release;
    }
}
