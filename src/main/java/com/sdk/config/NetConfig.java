/*
 * Shared network constants: a default timeout value and the UTF-8 charset name.
 */
package com.sdk.config;

public final class NetConfig {

    public static final int DEFAULT_TIMEOUT = 10000;

    public static final String UTF8 = "UTF-8";
}
