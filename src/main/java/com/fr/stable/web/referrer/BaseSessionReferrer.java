/*
 * Gives session referrers a mutable detail string. toString puts the subclass's getType() in
 * front, separated by a colon; an unset detail prints as "null".
 */
package com.fr.stable.web.referrer;

/**
 * 会话来源的基类, 保存来源的详细信息
 */
public abstract class BaseSessionReferrer implements SessionReferrer {

    private String detail;

    @Override
    public String getDetail() {
        return detail;
    }

    @Override
    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return getType() + ":" + detail;
    }
}
