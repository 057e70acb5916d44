/*
 * Keeps the licence source and server credentials as persisted configuration entries under the
 * "license" namespace. The type is stored as its integer code and turned back into a LicenseType
 * on read. Callers reach the shared instance through getInstance and use the setters and getters
 * on that one object.
 */
package com.fr.base.regist;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;

public class LicenseConfigManager extends Configuration {
    private static LicenseConfigManager instance = null;
    /**
     * The type is held as its int code, so the default is File's code 0, not the enum itself.
     */
    private Conf<Integer> type = Holders.simple("type", LicenseType.File.toInt(), getNameSpace());
    private Conf<String> serverAddress = Holders.simple("serverAddress", "", getNameSpace());
    private Conf<String> appKey = Holders.simple("appKey", "", getNameSpace());
    private Conf<String> appSecretKey = Holders.simple("appSecretKey", "", getNameSpace());

    public LicenseConfigManager() {
    }

    public static LicenseConfigManager getInstance() {
        // On the first call the instance comes from ConfigContext and is cached; later calls
        // return the cached object.
        if (instance == null) {
            instance = (LicenseConfigManager) ConfigContext.getConfigInstance(LicenseConfigManager.class);
        }

        return instance;
    }

    public String getNameSpace() {
        return "license";
    }

    public boolean isUseFile() {
        // The stored Integer is unboxed and compared with the code, for example 0 for File.
        return this.type.get() == LicenseType.File.toInt();
    }

    public boolean isUseDongle() {
        return this.type.get() == LicenseType.Dongle.toInt();
    }

    public boolean isUsePrivateServer() {
        return this.type.get() == LicenseType.PrivateServer.toInt();
    }

    public boolean isUsePublicServer() {
        return this.type.get() == LicenseType.PublicServer.toInt();
    }

    public String getServerAddress() {
        return (String) this.serverAddress.get();
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress.set(serverAddress);
    }

    public String getAppKey() {
        return (String) this.appKey.get();
    }

    public void setAppKey(String appKey) {
        this.appKey.set(appKey);
    }

    public String getAppSecretKey() {
        return (String) this.appSecretKey.get();
    }

    public void setAppSecretKey(String appSecretKey) {
        this.appSecretKey.set(appSecretKey);
    }

    public void setType(LicenseType type) {
        // Null is stored as File's code 0, so the entry always holds a valid code.
        if (type == null) {
            type = LicenseType.File;
        }

        this.type.set(type.toInt());
    }

    public LicenseType getType() {
        // LicenseType.parse turns unknown codes into File, so a stored 7 reads back as File.
        return LicenseType.parse(((Integer) this.type.get()).intValue());
    }
}
