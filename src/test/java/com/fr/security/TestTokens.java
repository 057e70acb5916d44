package com.fr.security;

import com.fr.cert.token.Claims;
import com.fr.third.fasterxml.jackson.databind.ObjectMapper;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tokens signed with the key JwtUtils checks them with, as the login service that issues them
 * signs them (the program itself only reads tokens).
 */
public final class TestTokens {

    private TestTokens() {
    }

    /**
     * @param ttlMillis validity; 0 or less gives a token that does not expire
     */
    public static String issue(String subject, String description, long ttlMillis) {
        Map<String, Object> claims = new LinkedHashMap<String, Object>();
        claims.put(Claims.SUBJECT, subject);
        claims.put(Claims.DESCRIPTION, description);
        // A ttl of 0 or less writes no exp claim at all.
        if (ttlMillis > 0) {
            // The JWT exp claim is in seconds since the epoch, so the milliseconds are rounded
            // down.
            claims.put(Claims.EXPIRATION, (System.currentTimeMillis() + ttlMillis) / 1000L);
        }
        try {
            // The private key is read by reflection, so these tokens verify exactly as issued ones
            // do. Renaming the field breaks every test that uses this.
            Field secret = JwtUtils.class.getDeclaredField("SECRET");
            secret.setAccessible(true);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((byte[]) secret.get(null), "HmacSHA256"));
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            // The header is fixed to HS256. The signed input is header.payload, each part
            // base64url without padding.
            String content = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + encoder.encodeToString(new ObjectMapper().writeValueAsBytes(claims));
            // Base64url output is pure ASCII, so the signed bytes are exactly the token's
            // characters.
            return content + "." + encoder.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            // Wrapped unchecked so the tests need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
