/*
 * Holds marketplace-related settings: a forum account object, SMS application credentials and
 * private cloud operations settings, each wrapped in a Conf holder. Callers reach the
 * configuration through getInstance, which caches the object that ConfigContext returns. The
 * constructor registers passport listeners. On login or logout they clear the SMS and cloud
 * operations keys and secrets in one Configurations.update transaction, and after login they store
 * the forum username. The availability checks combine several fields. isSMSAppEnable also counts
 * SMS service providers that plugins supply.
 */
package com.fr.config;

import com.fr.base.passport.FinePassportListenerAdapter;
import com.fr.base.passport.FinePassportManager;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.SMSServiceProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.Set;
import java.util.UUID;

/**
 * 混合配置类-解除分类较少，先放到这里.
 */
public class MarketConfig extends Configuration implements FCloneable {
    /**
     * Cached instance filled on the first getInstance call; volatile so a thread that reads it
     * sees the fully assigned reference.
     */
    private static volatile MarketConfig marketConfig = null;
    /**
     * Default value for cloudOperationMaintenanceAppName.
     */
    private static final String DEFAULT_CLOUD_OPERATION_MAINTENANCE_APP_NAME = "decision";

    /**
     * The whole forum account object; every Bbs* getter and setter below reads or changes fields
     * of the object this holder returns, and setBBsAttr replaces it.
     */
    @Identifier(value = "bbsAttr", sensitive = true)
    private Conf<BBSAttr> bbsAttr = Holders.obj(new BBSAttr(), BBSAttr.class);

    //短信相关
    private Conf<Boolean> smsOpen = Holders.simple(false);
    @Identifier(value = "smsAppKey", sensitive = true)
    private Conf<String> smsAppKey = Holders.simple("");
    @Identifier(value = "smsAppSecret", sensitive = true)
    private Conf<String> smsAppSecret = Holders.simple("");

    //私有云-运维相关
    @Identifier(value = "cloudOperationMaintenanceId", sensitive = true)
    private Conf<String> cloudOperationMaintenanceId = Holders.simple(UUID.randomUUID().toString());
    /**
     * Marked sensitive like the other credential and identifier fields; defaults to the constant
     * above.
     */
    @Identifier(value = "cloudOperationMaintenanceAppName", sensitive = true)
    private Conf<String> cloudOperationMaintenanceAppName = Holders.simple(DEFAULT_CLOUD_OPERATION_MAINTENANCE_APP_NAME);
    /**
     * Plain flag defaulting to false; it is independent of
     * isCloudOperationMaintenanceTokenAvailable, which checks the key and secret instead.
     */
    private Conf<Boolean> cloudOperationMaintenanceAvailable = Holders.simple(false);
    @Identifier(value = "cloudOperationMaintenanceAppKey", sensitive = true)
    private Conf<String> cloudOperationMaintenanceAppKey = Holders.simple("");
    @Identifier(value = "cloudOperationMaintenanceAppSecret", sensitive = true)
    private Conf<String> cloudOperationMaintenanceAppSecret = Holders.simple("");

    /**
     * 是否自动向私有云运维发送数据
     */
    private Conf<Boolean> cloudOperationMaintenanceAutoUpload = Holders.simple(false);

    /**
     * Fixed namespace name reported for this configuration.
     */
    @Override
    public String getNameSpace() {
        return "MarketConfig";
    }

    /**
     * The first call asks ConfigContext for the instance and caches it; later calls return the
     * cached object without going back to ConfigContext.
     */
    public static MarketConfig getInstance() {
        if (marketConfig == null) {
            marketConfig = ConfigContext.getConfigInstance(MarketConfig.class);
        }
        return marketConfig;
    }

    /**
     * Listeners are registered before the stored passport is checked against the current forum
     * username, passed with a null second argument; each construction adds another pair of
     * listeners to the passport manager.
     */
    public MarketConfig() {
        registerFinePassportListener();
        //启动的时候，检查用户证件号是否存在
        FinePassportManager.getInstance().checkStoredPassport(getBbsUsername(), null);
    }

    /**
     * Two listeners are added: the first clears the application credentials on both login success
     * and logout, and the second stores the forum username after login.
     */
    private void registerFinePassportListener() {
        FinePassportManager.getInstance().addPassportListener(new FinePassportListenerAdapter() {
            @Override
            public void onLoginSuccess() {
                resetUserInfo();
            }

            @Override
            public void onLogout() {
                resetUserInfo();
            }
        });
        //保存账号密码
        FinePassportManager.getInstance().addPassportListener(new FinePassportListenerAdapter() {
            @Override
            public void onLoginSuccess() {
                // Reads the username through getInstance rather than this object, so the value
                // comes from the cached configuration instance.
                FinePassportManager.getInstance().storePassport(MarketConfig.getInstance().getBbsUsername(), null);
            }
        });
    }

    /**
     * The four setters run inside Configurations.update with MarketConfig as the only target, so
     * the four values are cleared together as one update. Empty strings make isSMSTokenAvailable
     * and isCloudOperationMaintenanceTokenAvailable return false. Forum fields, smsOpen and the
     * cloud operations flags are left as they are.
     */
    private void resetUserInfo() {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                MarketConfig.getInstance().setSmsAppKey("");
                MarketConfig.getInstance().setSmsAppSecret("");
                MarketConfig.getInstance().setCloudOperationMaintenanceAppKey("");
                MarketConfig.getInstance().setCloudOperationMaintenanceAppSecret("");

            }

            @Override
            public Class<? extends Configuration>[] targets() {
                // Declares the configuration class that this worker changes.
                return new Class[]{MarketConfig.class};
            }
        });
    }


    public BBSAttr getBBSAttr() {
        return bbsAttr.get();
    }

    public void setBBsAttr(BBSAttr bbsAttr) {
        this.bbsAttr.set(bbsAttr);
    }

    public boolean isSMSOpen() {
        return smsOpen.get();
    }

    public void setSMSOpen(boolean smsOpen) {
        this.smsOpen.set(smsOpen);
    }

    public String getBbsUsername() {
        // Reads the field from the held object, so a value set through setBbsUsername is seen here
        // at once.
        return this.bbsAttr.get().getBbsUsername();
    }

    public void setBbsUsername(String bbsUsername) {
        // Changes the held object in place; bbsAttr.set is not called.
        this.bbsAttr.get().setBbsUsername(bbsUsername);
    }

    public String getBbsPassword() {
        return this.bbsAttr.get().getBbsPassword();
    }

    public void setBbsPassword(String bbsPassword) {
        this.bbsAttr.get().setBbsPassword(bbsPassword);
    }

    public String getBbsAppId() {
        return this.bbsAttr.get().getBbsAppId();
    }

    public void setBbsAppId(String bbsAppId) {
        this.bbsAttr.get().setBbsAppId(bbsAppId);
    }

    public String getBbsRefreshToken() {
        return this.bbsAttr.get().getBbsRefreshToken();
    }

    public void setBbsRefreshToken(String bbsRefreshToken) {
        this.bbsAttr.get().setBbsRefreshToken(bbsRefreshToken);
    }

    /**
     * isFinePassportAvailable treats only a value above zero as a logged-in account.
     */
    public int getBbsUid() {
        return this.bbsAttr.get().getBbsUid();
    }

    public void setBbsUid(int bbsUid) {
        this.bbsAttr.get().setBbsUid(bbsUid);
    }

    public String getInShowBBsName() {
        return this.bbsAttr.get().getInShowBBsName();
    }

    public void setInShowBBsName(String inShowBBsName) {
        this.bbsAttr.get().setInShowBBsName(inShowBBsName);
    }

    public String getSmsAppKey() {
        return smsAppKey.get();
    }

    public void setSmsAppKey(String smsAppKey) {
        this.smsAppKey.set(smsAppKey);
    }

    public String getSmsAppSecret() {
        return smsAppSecret.get();
    }

    public void setSmsAppSecret(String smsAppSecret) {
        this.smsAppSecret.set(smsAppSecret);
    }

    /**
     * True when both the key and the secret are non-empty, or when any plugin SMS provider is
     * registered. For example, key "k" with an empty secret and no plugins gives false, and the
     * same values with one provider give true. When both credentials are set, the plugin lookup is
     * skipped.
     */
    public boolean isSMSAppEnable() {
        return (StringUtils.isNotEmpty(smsAppKey.get()) && StringUtils.isNotEmpty(smsAppSecret.get())) || !others().isEmpty();
    }

    /**
     * Casts the extra-core agent to ExtraClassManagerProvider and returns the set registered under
     * "SMSServiceProvider"; isSMSAppEnable calls isEmpty on the result.
     */
    private Set<SMSServiceProvider> others() {
        return ((ExtraClassManagerProvider) PluginModule.ExtraCore.getAgent()).getArray("SMSServiceProvider");
    }

    public String getCloudOperationMaintenanceId() {
        return cloudOperationMaintenanceId.get();
    }

    public void setCloudOperationMaintenanceId(String cloudOperationMaintenanceId) {
        this.cloudOperationMaintenanceId.set(cloudOperationMaintenanceId);
    }

    public String getCloudOperationMaintenanceAppName() {
        return cloudOperationMaintenanceAppName.get();
    }

    public void setCloudOperationMaintenanceAppName(String cloudOperationMaintenanceAppName) {
        this.cloudOperationMaintenanceAppName.set(cloudOperationMaintenanceAppName);
    }

    public boolean isCloudOperationMaintenanceAvailable() {
        return cloudOperationMaintenanceAvailable.get();
    }

    public void setCloudOperationMaintenanceAvailable(boolean cloudOperationMaintenanceAvailable) {
        this.cloudOperationMaintenanceAvailable.set(cloudOperationMaintenanceAvailable);
    }

    public String getCloudOperationMaintenanceAppKey() {
        return cloudOperationMaintenanceAppKey.get();
    }

    public void setCloudOperationMaintenanceAppKey(String cloudOperationMaintenanceAppKey) {
        this.cloudOperationMaintenanceAppKey.set(cloudOperationMaintenanceAppKey);
    }

    public String getCloudOperationMaintenanceAppSecret() {
        return cloudOperationMaintenanceAppSecret.get();
    }

    public void setCloudOperationMaintenanceAppSecret(String cloudOperationMaintenanceAppSecret) {
        this.cloudOperationMaintenanceAppSecret.set(cloudOperationMaintenanceAppSecret);
    }

    public boolean isCloudOperationMaintenanceAutoUpload() {
        return cloudOperationMaintenanceAutoUpload.get();
    }

    public void setCloudOperationMaintenanceAutoUpload(Boolean cloudOperationMaintenanceAutoUpload) {
        this.cloudOperationMaintenanceAutoUpload.set(cloudOperationMaintenanceAutoUpload);
    }

    public boolean isCloudOperationMaintenanceTokenAvailable() {
        // Requires both the key and the secret to be non-empty; after resetUserInfo this returns
        // false.
        return StringUtils.isNotEmpty(getCloudOperationMaintenanceAppKey()) && StringUtils.isNotEmpty(getCloudOperationMaintenanceAppSecret());
    }

    public boolean isSMSTokenAvailable() {
        // Unlike isSMSAppEnable, this ignores plugin providers and checks only the stored key and
        // secret.
        return StringUtils.isNotEmpty(getSmsAppKey()) && StringUtils.isNotEmpty(getSmsAppSecret());
    }

    public boolean isFinePassportAvailable() {
        // Both parts must hold: uid 0 with a non-empty username gives false, and uid 5 with an
        // empty username also gives false.
        return getBbsUid() > 0 && StringUtils.isNotEmpty(getBbsUsername());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references only, so each Conf holder is cloned below to keep
        // the copy from sharing holders with the original; any new Conf field needs its own line
        // here.
        MarketConfig marketConfig = (MarketConfig) super.clone();

        marketConfig.bbsAttr = (Conf<BBSAttr>) bbsAttr.clone();
        marketConfig.smsOpen = (Conf<Boolean>) smsOpen.clone();
        marketConfig.smsAppKey = (Conf<String>) smsAppKey.clone();
        marketConfig.smsAppSecret = (Conf<String>) smsAppSecret.clone();

        marketConfig.cloudOperationMaintenanceId = (Conf<String>) cloudOperationMaintenanceId.clone();
        marketConfig.cloudOperationMaintenanceAppName = (Conf<String>) cloudOperationMaintenanceAppName.clone();
        marketConfig.cloudOperationMaintenanceAvailable = (Conf<Boolean>) cloudOperationMaintenanceAvailable.clone();
        marketConfig.cloudOperationMaintenanceAppKey = (Conf<String>) cloudOperationMaintenanceAppKey.clone();
        marketConfig.cloudOperationMaintenanceAppSecret = (Conf<String>) cloudOperationMaintenanceAppSecret.clone();
        marketConfig.cloudOperationMaintenanceAutoUpload = (Conf<Boolean>) cloudOperationMaintenanceAutoUpload.clone();

        return marketConfig;
    }
}
