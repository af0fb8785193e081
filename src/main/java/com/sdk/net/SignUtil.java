/*
 * Signs requests by joining the map's entries in iteration order as key=value pairs, appending the
 * key and hashing the text with MD5 into upper-case hex. getTimestamp gives the current time in
 * whole seconds.
 */
package com.sdk.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Request signatures: MD5 over the parameters in the map's iteration order (only the entries put
 * so far), followed by the key.
 */
public final class SignUtil {

    /** Upper-case hex MD5 of "k1=v1&k2=v2&...&key=KEY". */
    public static String sign(Map<String, ?> params, String key) {
        StringBuilder sb = new StringBuilder();
        // Order matters, so the map needs a fixed iteration order. For example, {a=1, b=2} with
        // key K hashes "a=1&b=2&key=K".
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two upper-case hex digits, with -1 giving FF, so the result is
                // always 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seconds since the epoch. */
    public static long getTimestamp() {
        // Integer division drops the milliseconds.
        return System.currentTimeMillis() / 1000;
    }
}
