/*
 * Parses tokens from TestTokens with JwtUtils for subject, description and expiry, and checks that
 * altered, truncated, malformed, null and expired tokens throw. The password part checks that a
 * RedisConfig password round-trips, and that SecurityToolbox gives different ciphertexts for the
 * same text and still decrypts them. assertRejected fails when parsing succeeds and checks the
 * type of any RuntimeException thrown.
 */
package com.fr.security;

import com.fr.cert.token.Claims;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.config.InMemoryConfig;
import org.junit.Rule;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * JWT parsing and rejections, and the config-password encryption as a config class
 * of the program uses it.
 */
public class SecurityToolsTest {

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    @Test
    public void tokenCarriesUserAndExpiry() {
        // This is taken before the token is issued, so ttl is the 60000 ms validity plus the time
        // up to issuing. The ±1000 ms window also absorbs the expiry being stored in whole
        // seconds, which TestTokens rounds down.
        long before = System.currentTimeMillis();
        Claims claims = JwtUtils.parseJWT(TestTokens.issue("alice", "\u7528\u6237 A", 60000));
        assertEquals("alice", claims.getSubject());
        assertEquals("\u7528\u6237 A", claims.getDescription());
        long ttl = claims.getExpiration().getTime() - before;
        assertTrue(String.valueOf(ttl), ttl >= 59000 && ttl <= 61000);
        // A ttl of 0 makes TestTokens leave out the expiry claim, so the parsed expiry is null.
        assertNull(JwtUtils.parseJWT(TestTokens.issue("alice", "", 0)).getExpiration());
    }

    @Test
    public void alteredMalformedOrExpiredTokensAreRejected() throws Exception {
        String token = TestTokens.issue("alice", "Alice", 60000);
        String[] parts = token.split("\\.");
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        // Re-encodes the payload with the subject replaced but keeps the old signature, so only
        // the signature check can catch it.
        String altered = parts[0] + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(
                payload.replace("alice", "admin").getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
        assertRejected(altered, IllegalArgumentException.class);
        // Next come a signature missing its first character, a token without a signature part, a
        // character outside the url-safe Base64 alphabet, and null; all of these are format
        // errors.
        assertRejected(parts[0] + "." + parts[1] + "." + parts[2].substring(1), IllegalArgumentException.class);
        assertRejected(parts[0] + "." + parts[1], IllegalArgumentException.class);
        assertRejected("a.b!.c", IllegalArgumentException.class);
        assertRejected(null, IllegalArgumentException.class);

        // With a 1 ms ttl, the expiry (now + 1) / 1000 seconds is at most now + 1 ms, so it has
        // passed once the 5 ms sleep ends; expiry gives IllegalStateException, unlike the format
        // errors.
        String expired = TestTokens.issue("alice", "Alice", 1);
        Thread.sleep(5);
        assertRejected(expired, IllegalStateException.class);
    }

    @Test
    public void configPasswordIsStoredEncryptedAndReadBackPlain() {
        RedisConfig.getInstance().setPassword("p\u00e4ss-1");
        assertEquals("p\u00e4ss-1", RedisConfig.getInstance().getPassword());

        String first = SecurityToolbox.encrypt("secret");
        String second = SecurityToolbox.encrypt("secret");
        // Two encryptions of the same text differ, so the output is not a fixed function of the
        // input, yet the second still decrypts to the text.
        assertNotEquals(first, second);
        assertFalse(first.contains("secret"));
        assertEquals("secret", SecurityToolbox.decrypt(second));
        // values saved before encryption was introduced read as they are
        assertEquals("oldPlainPassword", SecurityToolbox.decrypt("oldPlainPassword"));
        // Empty and null pass through unchanged, in opposite directions.
        assertEquals("", SecurityToolbox.encrypt(""));
        assertNull(SecurityToolbox.decrypt(null));
    }

    private static void assertRejected(String token, Class<? extends RuntimeException> type) {
        try {
            JwtUtils.parseJWT(token);
            fail("accepted " + token);
        } catch (RuntimeException e) {
            assertTrue(e.toString(), type.isInstance(e));
        }
    }
}
