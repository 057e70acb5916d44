/*
 * Verifies and decodes HS256 tokens against a key generated once per class load from a secure
 * random source. parseJWT splits the token into header, payload and signature, and recomputes the
 * HMAC over the first two parts. Only after a match does it read the header and payload as JSON,
 * and it refuses claims past their expiration.
 */
package com.fr.security;

import com.fr.cert.token.Claims;
import com.fr.third.fasterxml.jackson.databind.ObjectMapper;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

/**
 * JWT的解析, 使用HS256签名
 */
public class JwtUtils {

    private static final String ALGORITHM = "HmacSHA256";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * 32 bytes gives a 256-bit HMAC key.
     */
    private static final int SECRET_LENGTH = 32;

    /**
     * 签名密钥, 默认每次启动随机生成
     */
    private static final byte[] SECRET = createSecret();

    private JwtUtils() {
    }

    private static byte[] createSecret() {
        byte[] bytes = new byte[SECRET_LENGTH];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /**
     * 解析token, 签名不符或已过期时抛出异常
     *
     * @param token token
     * @return 声明
     */
    public static Claims parseJWT(String token) {
        if (token == null) {
            throw new IllegalArgumentException("JWT is null.");
        }
        // split drops trailing empty parts, so "a.b." yields two parts and is rejected as
        // malformed.
        String[] parts = token.trim().split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Malformed JWT.");
        }
        try {
            // The signature is checked before any JSON is read, so a token with a wrong signature
            // never has its header or payload parsed.
            byte[] expected = sign(parts[0] + "." + parts[1]);
            // MessageDigest.isEqual compares the whole arrays rather than stopping at the first
            // differing byte.
            if (!MessageDigest.isEqual(expected, decode(parts[2]))) {
                throw new IllegalArgumentException("JWT signature does not match.");
            }
            Map header = MAPPER.readValue(decode(parts[0]), Map.class);
            if (!"HS256".equals(header.get("alg"))) {
                throw new IllegalArgumentException("Unsupported JWT algorithm.");
            }
            Claims claims = new Claims(MAPPER.readValue(decode(parts[1]), Map.class));
            Date expiration = claims.getExpiration();
            if (expiration != null && expiration.getTime() < System.currentTimeMillis()) {
                throw new IllegalStateException("JWT expired at " + expiration + ".");
            }
            return claims;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid JWT: " + e.getMessage(), e);
        }
    }

    private static byte[] sign(String content) throws Exception {
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(SECRET, ALGORITHM));
        return mac.doFinal(content.getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] decode(String text) {
        return Base64.getUrlDecoder().decode(text);
    }
}
