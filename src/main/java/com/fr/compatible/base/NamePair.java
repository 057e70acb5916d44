/*
 * Holds one mapping from an invoked name, such as a proxy class or method name, to the name it
 * matches in a version-specific class. Equality and hashing cover both names.
 */
package com.fr.compatible.base;

import com.fr.stable.AssistUtils;

/**
 * 用于做调用方法与具体版本类中方法的关联关系简化描述。
 */
public class NamePair {
    /**
     *  调用方法
     */
    private String invokedName;
    /**
     *  匹配的具体类
     */
    private String matchedName;

    public static final NamePair NULL = new NamePair("","");

    public NamePair(String invokedName, String matchedName) {
        this.invokedName = invokedName;
        this.matchedName = matchedName;
    }

    /**
     * 构建方法
     * @param invokedName 调用方法名，代理类名或方法名
     * @param matchedName 具体被调方法，具体类名或具体方法名
     * @return name对
     */
    public static NamePair newPair(String invokedName, String matchedName) {
        return new NamePair(invokedName, matchedName);
    }

    public String getInvokedName() {
        return invokedName;
    }

    public void setInvokedName(String invokedName) {
        this.invokedName = invokedName;
    }

    public String getMatchedName() {
        return matchedName;
    }

    public void setMatchedName(String matchedName) {
        this.matchedName = matchedName;
    }

    @Override
    public boolean equals(Object obj) {
        // Any argument that is not a NamePair, null included, is unequal. Otherwise both names are
        // compared through AssistUtils.
        if (!(obj instanceof NamePair)) {
            return false;
        }
        return AssistUtils.equals(invokedName, ((NamePair) obj).invokedName) &&
                AssistUtils.equals(matchedName, ((NamePair) obj).matchedName);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two names as equals, so equal pairs hash alike. Changing a name
        // through a setter after the pair is placed in a hash collection changes its hash.
        return AssistUtils.hashCode(invokedName,matchedName);
    }
}
