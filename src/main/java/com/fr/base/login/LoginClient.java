/*
 * Posts a username and password to the forum login endpoint and turns the JSON reply into a
 * LoginResult. Its first field is a positive uid, a negative server status, or -3 for any other
 * outcome.
 */
package com.fr.base.login;

import com.fr.general.CloudCenter;
import com.fr.general.http.HttpToolbox;
import com.fr.json.JSON;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class LoginClient {
    /**
     * This is resolved once at class load from the cloud center by kind, with the literal as the
     * fallback.
     */
    private static final String LOGIN_API = CloudCenter.getInstance().acquireUrlByKind("bbs.login.api", "http://api.forum.example/v1/user/login/");
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String STATUS = "status";
    private static final String DATA = "data";
    private static final String CLIENT = "client";
    private static final String UID = "uid";
    private static final String APP_ID = "appid";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final int UNKNOWN_ERROR = -3;

    public LoginClient() {
    }

    public LoginResult login(String username, String password) {
        try {
            Map<String, String> paramsMap = new HashMap();
            paramsMap.put("username", username);
            paramsMap.put("password", password);
            String response = HttpToolbox.post(LOGIN_API, paramsMap);
            JSONObject json = JSONFactory.createJSON(JSON.OBJECT, response);
            int status = json.getInt("status");
            // A negative status goes in the uid slot, so callers can tell failure codes from
            // success by the sign.
            if (status < 0) {
                return LoginResult.create(status, "", "", "");
            }

            JSONObject data = json.optJSONObject(DATA);
            if (data != null) {
                JSONObject client = data.optJSONObject(CLIENT);
                if (client != null) {
                    int uid = client.optInt(UID);
                    // Success needs data.client.uid above zero; the refresh token is read from
                    // data, not from client.
                    if (uid > 0) {
                        return LoginResult.create(uid, client.optString(USERNAME), client.optString(APP_ID), data.optString(REFRESH_TOKEN));
                    }
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        // Missing data, a non-positive uid, or any exception, such as a network or parse error,
        // ends here.
        return LoginResult.create(-3, "", "", "");
    }
}
