/*
 * Holds the licence source plus a server address, app key and secret key, and round-trips them
 * through XML attributes. readXML and writeXML use the same four attribute names. The four isUse
 * methods turn the stored enum into simple yes/no checks.
 */
package com.fr.base.regist;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class LicenceAuthorizeConfig implements XMLable {
    public static final String XML_TAG = "LicenceAuthorizeConfig";
    /**
     * The default is File, so a new or partly read config still has a source.
     */
    private LicenseType type = LicenseType.File;
    private String serverAddress="";
    private String appKey="";
    private String appSecretKey = "";

    public void readXML(XMLableReader reader) {
        // Attributes are read only when the reader is on an attribute event; anything missing
        // falls back to File or an empty string.
        if (reader.isAttr()) {
            // valueOf needs an exact enum name such as "Dongle" and throws
            // IllegalArgumentException for any other text.
            setType(LicenseType.valueOf(reader.getAttrAsString("type", "File")));
            setServerAddress(reader.getAttrAsString("serverAddress", ""));
            setAppKey(reader.getAttrAsString("appKey", ""));
            setAppSecretKey(reader.getAttrAsString("appSecretKey", ""));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("LicenceAuthorizeConfig").
                attr("type", type.toString()).
                attr("serverAddress", serverAddress).
                attr("appKey", appKey).
                attr("appSecretKey", appSecretKey).
                end();
    }

    /**
     * Every copied field is a String or an enum constant, so the clone shares no mutable state
     * with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        LicenceAuthorizeConfig obj = (LicenceAuthorizeConfig) super.clone();
        obj.setServerAddress(serverAddress);
        obj.setAppKey(appKey);
        obj.setAppSecretKey(appSecretKey);
        obj.setType(type);
        return obj;
    }

    public boolean isUseFile(){
        return type == LicenseType.File;
    }
    public boolean isUseDongle(){
        return type == LicenseType.Dongle;
    }
    public boolean isUsePrivateServer(){
        return type == LicenseType.PrivateServer;
    }
    public boolean isUsePublicServer(){
        return type == LicenseType.PublicServer;
    }
    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecretKey() {
        return appSecretKey;
    }

    public void setAppSecretKey(String appSecretKey) {
        this.appSecretKey = appSecretKey;
    }

    public void setType(LicenseType type) {
        // Null maps to File, so type is never null and writeXML and getType can call toString on
        // it.
        if (type == null){
            type  = LicenseType.File;
        }
        this.type = type;
    }

    /**
     * Returns the enum name, such as "PrivateServer", which is the form readXML passes back to
     * valueOf.
     */
    public String getType() {
        return this.type.toString();
    }
}
