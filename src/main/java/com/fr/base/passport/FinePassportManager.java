/*
 * A singleton that handles forum passport sign-in. login asks LoginClient to authenticate. On a
 * positive uid it stores the account, password, login type, app id and refresh token in
 * MarketConfig inside a configuration transaction, then notifies the registered listeners. logout
 * stores blank values and notifies them too. The class also keeps a properties file under the
 * system temp directory holding a username and an active key.
 */
package com.fr.base.passport;

import com.fr.base.login.LoginClient;
import com.fr.base.login.LoginResult;
import com.fr.config.BBSAttr;
import com.fr.config.Configuration;
import com.fr.config.FinePassportLoginType;
import com.fr.config.MarketConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.CommonUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import sun.security.action.GetPropertyAction;

public class FinePassportManager {

    private static final String CATEGORY_TEMP_DIR = "market";

    /**
     * Listeners are notified in registration order; addPassportListener rejects duplicates by
     * equals.
     */
    private List<FinePassportListener> listeners = new ArrayList<FinePassportListener>(4);

    private static FinePassportManager instance = new FinePassportManager();

    public static FinePassportManager getInstance() {
        return instance;
    }

    public int login(String username, String password) throws Exception {
        return login(username, password, FinePassportLoginType.DEFAULT);
    }

    public int login(String username, String password, String viewType) throws Exception {
        // The view type string is mapped through FinePassportLoginType.get before delegating.
        return login(username, password, FinePassportLoginType.get(viewType));
    }

    public int login(String username, String password, FinePassportLoginType finePassportViewType) throws Exception {
        LoginResult result = new LoginClient().login(username, password);
        int uid = result.getUid();
        // A non-positive uid, including a negative status code from LoginClient, saves nothing and
        // fires no listener, but it is still returned to the caller.
        if (uid > 0) {
            saveUserInfo(uid, result.getUsername(), password, finePassportViewType, result.getAppId(), result.getRefreshToken());
            fireFinePassportLoginListener();
        }
        return uid;
    }

    public void logout() {
        // A zero uid and empty strings overwrite every stored field, and listeners fire even when
        // no one was logged in.
        saveUserInfo(0, "", "", FinePassportLoginType.DEFAULT, "", "");
        fireFinePassportLogoutListener();
    }

    public void addPassportListener(FinePassportListener finePassportListener) {
        if (!listeners.contains(finePassportListener)) {
            listeners.add(finePassportListener);
        }
    }

    public void removePassportListener(FinePassportListener finePassportListener) {
        listeners.remove(finePassportListener);
    }

    public void checkStoredPassport(String username, String activeKey) {
        // The file is written only when it does not exist yet, so an existing passport file is
        // left as it is.
        if (!findTempFile().exists()) {
            storePassport(username, activeKey);
        }
    }

    private File findTempFile() {
        File tmpDir = new File(AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")));
        // The path is <java.io.tmpdir>/market/passport.properties.
        return new File(StableUtils.pathJoin(tmpDir.getAbsolutePath(), CATEGORY_TEMP_DIR, "passport.properties"));
    }

    public void storePassport(String username, String activeKey) {
        File file = findTempFile();
        FileOutputStream fileOutputstream = null;
        try {
            CommonUtils.makeSureFileExist(file);
            // Opening the stream truncates any earlier contents, so a value that is not written
            // here disappears from the file.
            fileOutputstream = new FileOutputStream(file);

            Properties prop = new Properties();
            //写入属性文件
            if (StringUtils.isNotEmpty(username)) {
                prop.put("username", username);
            }
            if (StringUtils.isNotEmpty(activeKey)) {
                prop.put("activeKey", activeKey);
            }

            prop.store(fileOutputstream, "");
        } catch (IOException ioEx) {
            // Failures are only logged, and the caller gets no signal that the file was not
            // written.
            FineLoggerFactory.getLogger().error("Error to create passport.properties file.");
        } finally {
            if (fileOutputstream != null) {
                try {
                    fileOutputstream.close();
                } catch (IOException ioEx) {
                    FineLoggerFactory.getLogger().error(ioEx.getMessage(), ioEx);
                }
            }
        }
    }

    private void fireFinePassportLoginListener(){
        for (FinePassportListener listener : listeners) {
            try {
                // A throwing listener also never reaches the login or logout caller, and its error
                // is not logged.
                listener.onLoginSuccess();
            } catch (Throwable e) {
                // 监听器异常不影响其他监听器
            }
        }
    }

    private void fireFinePassportLogoutListener(){
        for (FinePassportListener listener : listeners) {
            try {
                listener.onLogout();
            } catch (Throwable e) {
                // 监听器异常不影响其他监听器
            }
        }
    }


    private void saveUserInfo(final int uid, final String username, final String password, final FinePassportLoginType type, final String appId, final String refreshToken) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                // A fresh BBSAttr replaces the whole stored attribute, so every field is set here,
                // including the password exactly as given.
                BBSAttr bbsAttr = new BBSAttr();
                bbsAttr.setLoginType(type);
                bbsAttr.setBbsUsername(username);
                bbsAttr.setBbsPassword(password);
                bbsAttr.setBbsUid(uid);
                bbsAttr.setBbsAppId(appId);
                bbsAttr.setBbsRefreshToken(refreshToken);
                MarketConfig.getInstance().setBBsAttr(bbsAttr);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                // Names MarketConfig as the configuration that this transaction changes.
                return new Class[]{MarketConfig.class};
            }
        });
    }
}
