/*
 * Holds a forum passport account as Conf values, each read with get and written with set. clone
 * copies every Conf, so the copy does not share holders with its source. The login type is kept as
 * its type string and turned back into a FinePassportLoginType when read.
 */
package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;

/**
 * 论坛(通行证)账号信息, kept in MarketConfig.
 */
public class BBSAttr extends UniqueKey {

    private static final long serialVersionUID = 8061224585470405071L;

    private Conf<String> bbsUsername = Holders.simple("");
    private Conf<String> bbsPassword = Holders.simple("");
    /**
     * Defaults to 0.
     */
    private Conf<Integer> bbsUid = Holders.simple(0);
    private Conf<String> bbsAppId = Holders.simple("");
    private Conf<String> bbsRefreshToken = Holders.simple("");
    private Conf<String> inShowBBsName = Holders.simple("");
    /**
     * stored as the type string of FinePassportLoginType
     */
    private Conf<String> loginType = Holders.simple(FinePassportLoginType.DEFAULT.getType());

    public BBSAttr() {
    }

    public String getBbsUsername() {
        return bbsUsername.get();
    }

    public void setBbsUsername(String bbsUsername) {
        this.bbsUsername.set(bbsUsername);
    }

    public String getBbsPassword() {
        return bbsPassword.get();
    }

    public void setBbsPassword(String bbsPassword) {
        this.bbsPassword.set(bbsPassword);
    }

    public int getBbsUid() {
        Integer uid = bbsUid.get();
        // A null stored value maps to 0 instead of failing on unboxing.
        return uid == null ? 0 : uid;
    }

    public void setBbsUid(int bbsUid) {
        this.bbsUid.set(bbsUid);
    }

    public String getBbsAppId() {
        return bbsAppId.get();
    }

    public void setBbsAppId(String bbsAppId) {
        this.bbsAppId.set(bbsAppId);
    }

    public String getBbsRefreshToken() {
        return bbsRefreshToken.get();
    }

    public void setBbsRefreshToken(String bbsRefreshToken) {
        this.bbsRefreshToken.set(bbsRefreshToken);
    }

    public String getInShowBBsName() {
        return inShowBBsName.get();
    }

    public void setInShowBBsName(String inShowBBsName) {
        this.inShowBBsName.set(inShowBBsName);
    }

    public FinePassportLoginType getLoginType() {
        return FinePassportLoginType.get(loginType.get());
    }

    public void setLoginType(FinePassportLoginType loginType) {
        // A null type is stored as the DEFAULT type string, the same value the field starts with.
        this.loginType.set(loginType == null ? FinePassportLoginType.DEFAULT.getType() : loginType.getType());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references only, so each Conf is cloned below. Without that,
        // the copy and the source would write to the same holders.
        BBSAttr cloned = (BBSAttr) super.clone();
        cloned.bbsUsername = (Conf<String>) bbsUsername.clone();
        cloned.bbsPassword = (Conf<String>) bbsPassword.clone();
        cloned.bbsUid = (Conf<Integer>) bbsUid.clone();
        cloned.bbsAppId = (Conf<String>) bbsAppId.clone();
        cloned.bbsRefreshToken = (Conf<String>) bbsRefreshToken.clone();
        cloned.inShowBBsName = (Conf<String>) inShowBBsName.clone();
        // Every Conf field of the class is cloned in this list, and a new Conf field needs a line
        // here too.
        cloned.loginType = (Conf<String>) loginType.clone();
        return cloned;
    }
}
