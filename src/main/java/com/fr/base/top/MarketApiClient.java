/*
 * Signs and sends requests to a market HTTP API, fetches the app key and secret used for signing
 * by logging in with stored forum credentials, and uploads files straight to a storage endpoint. A
 * caller builds a client from a key and secret, then passes a MarketApiRequest to execute. execute
 * adds version, timestamp, app key and sign method to the request's parameters, signs them, and
 * posts them with the request's headers. It then wraps the raw body in a new instance of the
 * request's response class. fetchServiceToken and directUploadOSS are static and need no client,
 * while the header map is static and shared by every client instance.
 */
package com.fr.base.top;

import com.fr.base.top.exception.ApiException;
import com.fr.base.top.exception.UnsupportedSignMethodException;
import com.fr.base.top.impl.BaseMarketApiResponse;
import com.fr.config.MarketConfig;
import com.fr.general.CloudCenter;
import com.fr.general.ComparatorUtils;
import com.fr.general.http.HttpToolbox;
import com.fr.json.JSON;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.third.javax.annotation.Nonnull;
import com.fr.third.org.apache.http.Consts;
import com.fr.third.org.apache.http.entity.ContentType;
import com.fr.third.org.apache.http.entity.mime.MultipartEntityBuilder;
import com.fr.third.org.apache.http.entity.mime.content.InputStreamBody;
import com.fr.third.org.apache.http.entity.mime.content.StringBody;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class MarketApiClient {
    public static final String SIGN_METHOD_MD5 = "md5";
    public static final String SIGN_METHOD_HMAC = "hmac";
    private static final String APP_KEY = "app_key";
    private static final String APP_SECRET = "app_secret";
    private static final String TIMESTAMP = "timestamp";
    private static final String VERSION = "v";
    private static final String SIGN = "sign";
    private static final String SIGN_METHOD = "sign_method";
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String API_VERSION = "1.0";

    private static final String PARA_USERNAME = "username";
    private static final String PARA_PASSWORD = "password";
    private static final String PARA_LOGIN_TYPE = "logintype";

    /**
     * Resolved once, when the class is loaded, and used for every direct upload.
     */
    private static final String DIRECT_UPLOAD_URL =
            CloudCenter.getInstance().acquireUrlByKind("market.direct.upload", "");
    private static final String DIRECT_UPLOAD_FILE = "file";
    private static final String DIRECT_UPLOAD_TOKEN = "token";
    private static final String DIRECT_UPLOAD_RES_KEY = "resource_key";
    private static final String DIRECT_UPLOAD_KEY = "key";
    private static final ContentType DIRECT_UPLOAD_TEXT_PLAIN = ContentType.create("text/plain", Consts.UTF_8);

    /**
     * Masks a byte to its unsigned value 0..255 before hex conversion.
     */
    private static final int TO_HEX = 0xFF;
    /**
     * Entries are only ever added in this class, so headers put by one request stay in the map for
     * later requests from any client instance.
     */
    private static Map<String, String> header = new HashMap<>();

    // 支持的签名算法
    private static final String[] SIGN_METHODS = new String[]{SIGN_METHOD_HMAC, SIGN_METHOD_MD5};

    /**
     * Both must be non-empty when execute runs; checkToken enforces this before anything else is
     * done.
     */
    private String appKey;
    private String appSecret;

    public MarketApiClient(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    /**
     * Signs with HMAC unless another method is given.
     */
    public <T extends BaseMarketApiResponse> T execute(MarketApiRequest<T> request) throws ApiException {
        return execute(request, SIGN_METHOD_HMAC);
    }

    /**
     * Checks run in a fixed order: key and secret first, then the sign method, then the request's
     * own check, so a bad client setup fails before the request is validated. An unknown method
     * raises UnsupportedSignMethodException, and every other failure raises an ApiException.
     */
    public <T extends BaseMarketApiResponse> T execute(MarketApiRequest<T> request, String signMethod) throws ApiException {
        checkToken();

        if (!verifySignMethod(signMethod)) {
            throw new UnsupportedSignMethodException(signMethod);
        }

        request.check();

        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put(VERSION, API_VERSION);
        reqMap.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));

        // Request parameters go in after version and timestamp, so a request can override those
        // two, but app key and sign method are put afterwards and always win.
        reqMap.putAll(request.getParams());

        reqMap.put(APP_KEY, appKey);
        reqMap.put(SIGN_METHOD, signMethod);

        try {
            // The signature is computed before the sign entry exists, so it covers every other
            // parameter but not itself.
            reqMap.put(SIGN, sign(reqMap, appSecret));
        } catch (IOException e) {
            throw new ApiException("api sign error");
        }

        // Request headers are copied into the shared static map, overwriting same-named entries
        // left by earlier calls.
        Set<Map.Entry<String, String>> headerSet = request.getHeaderMap().entrySet();
        for (Map.Entry<String, String> entry : headerSet) {
            header.put(entry.getKey(), entry.getValue());
        }

        String res;
        try {
            res = HttpToolbox.post(request.getRequestUrl(), reqMap, header);
        } catch (IOException e) {
            throw new ApiException("can not get response", e);
        }
        try {
            // The response class needs an accessible no-argument constructor; any failure creating
            // it or setting the body becomes an ApiException.
            T t = request.getResponseClass().newInstance();
            t.setResponse(res);
            return t;
        } catch (Exception e) {
            throw new ApiException("can not set header", e);
        }
    }

    /**
     * 通过用户名密码登陆来获取服务token
     *
     * @param marketUrl 市场url
     * @return 返回token字符串
     */
    private static String tokenRequest(String marketUrl) throws IOException {
        // Posts the username, password and login type from MarketConfig as form parameters and
        // returns the raw body, which fetchServiceToken parses.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put(PARA_USERNAME, MarketConfig.getInstance().getBbsUsername());
        parameters.put(PARA_PASSWORD, MarketConfig.getInstance().getBbsPassword());
        parameters.put(PARA_LOGIN_TYPE, MarketConfig.getInstance().getBBSAttr().getLoginType().getType());
        return HttpToolbox.post(marketUrl, parameters);
    }

    /**
     * Never returns null: a null JSON parse, a "failed" status, a missing data object, or any
     * Throwable all give EMPTY. Any other status, including a missing one, goes on to read app_key
     * and app_secret from data, so the result can still hold empty values; isAvailable tells these
     * apart.
     */
    @Nonnull
    public static MarketServiceToken fetchServiceToken(String marketUrl) {
        try {
            // 通过用户名密码登陆来获取服务token
            String tokenStr = tokenRequest(marketUrl);
            JSONObject jsonObject = JSONFactory.createJSON(JSON.OBJECT, tokenStr);
            if (jsonObject == null) {
                return MarketServiceToken.EMPTY;
            }

            String status = jsonObject.optString(BaseMarketApiResponse.RES_STATUS);
            if (ComparatorUtils.equals(status, BaseMarketApiResponse.RES_STATUS_FAILED)) {
                return MarketServiceToken.EMPTY;
            }
            JSONObject data = jsonObject.optJSONObject(BaseMarketApiResponse.RES_DATA);
            if (data == null) {
                return MarketServiceToken.EMPTY;
            }
            String appKey = data.optString(BaseMarketApiResponse.RES_APP_KEY);
            String appSecret = data.optString(BaseMarketApiResponse.RES_APP_SECRET);

            return new MarketServiceToken().setAppKey(appKey).setAppSecret(appSecret);
        } catch (Throwable ignore) {
        }
        return MarketServiceToken.EMPTY;
    }

    /**
     * 直接上传文件到oss
     *
     * @throws IOException IOException
     */
    public static boolean directUploadOSS(InputStream fileStream, String key, String token) throws IOException {
        // Sends a multipart form with the stream as the file part, named by key, plus token,
        // resource_key and key as UTF-8 text parts, the last two both carrying key. Returns true
        // whenever the upload call returns without throwing. The stream is not closed here.
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.addPart(DIRECT_UPLOAD_FILE, new InputStreamBody(
                fileStream, ContentType.DEFAULT_BINARY, key));
        multipartEntityBuilder.addPart(DIRECT_UPLOAD_TOKEN, new StringBody(token, DIRECT_UPLOAD_TEXT_PLAIN));
        multipartEntityBuilder.addPart(DIRECT_UPLOAD_RES_KEY, new StringBody(key, DIRECT_UPLOAD_TEXT_PLAIN));
        multipartEntityBuilder.addPart(DIRECT_UPLOAD_KEY, new StringBody(key, DIRECT_UPLOAD_TEXT_PLAIN));

        HttpToolbox.upload(DIRECT_UPLOAD_URL, multipartEntityBuilder, Consts.UTF_8);
        return true;
    }

    /**
     * Rejects an empty key or secret before any request is built.
     */
    private void checkToken() throws ApiException {
        if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
            throw new ApiException("appKey or appSecret should not be null");
        }
    }

    /**
     * 生成签名
     *
     * @param reqMap 请求参数map
     * @param secret 密匙约定
     * @return 返回签名后的字符串
     */
    private String sign(HashMap<String, Object> reqMap, String secret) throws IOException {
        // Keys are sorted so the signed string does not depend on HashMap order. For {v=1.0,
        // timestamp=5, app_key=k, sign_method=md5}, the sorted keys give
        // "app_keyksign_methodmd5timestamp5v1.0". With md5 the secret is appended before hashing;
        // with hmac it is the HMAC key instead. Values go through String.valueOf, so a null value
        // becomes "null".
        String[] keys = reqMap.keySet().toArray(new String[0]);

        Arrays.sort(keys);

        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            String value = String.valueOf(reqMap.get(key));
            query.append(key).append(value);
        }

        byte[] bytes;
        // Any method other than hmac falls to MD5; execute has already limited the method to the
        // two supported ones.
        if (ComparatorUtils.equals(reqMap.get(SIGN_METHOD), SIGN_METHOD_HMAC)) {
            bytes = encryptHMAC(query.toString(), secret);
        } else {
            query.append(secret);
            bytes = encryptMD5(query.toString());
        }

        return byte2hex(bytes);
    }

    private byte[] encryptHMAC(String content, String secret) throws IOException {
        try {
            // Uses the MD5 variant of HMAC, keyed with the UTF-8 bytes of the secret; security
            // exceptions become IOException so sign has one failure type.
            SecretKey secretKey = new SecretKeySpec(secret.getBytes(CHARSET_UTF8), "HmacMD5");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            return mac.doFinal(content.getBytes(CHARSET_UTF8));
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }

    private byte[] encryptMD5(String content) throws IOException {
        return encryptMD5(content.getBytes(CHARSET_UTF8));
    }

    /**
     * Produces the 16-byte MD5 digest; security exceptions become IOException.
     */
    private byte[] encryptMD5(byte[] data) throws IOException {
        byte[] bytes;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            bytes = messageDigest.digest(data);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
        return bytes;
    }

    /**
     * Builds uppercase hex with two characters per byte. For example, byte -1 masks to 255 and
     * becomes "FF", while byte 10 becomes "a" and is padded to "0A". A 16-byte digest therefore
     * gives 32 characters.
     */
    private String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (byte aByte : bytes) {
            String hex = Integer.toHexString(aByte & TO_HEX);
            if (hex.length() == 1) {
                sign.append("0");
            }
            sign.append(hex.toUpperCase());
        }
        return sign.toString();
    }

    /**
     * Scans SIGN_METHODS and returns true only for "hmac" or "md5", as compared by
     * ComparatorUtils.equals.
     */
    private boolean verifySignMethod(String signMethod) {
        for (String method : SIGN_METHODS) {
            if (ComparatorUtils.equals(method, signMethod)) {
                return true;
            }
        }
        return false;
    }
}
