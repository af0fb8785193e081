/*
 * Stand-in for the downloader's RetryPolicy (com.downloader.core): how long a connection may take
 * and how often a broken download is tried again.
 */
package com.downloader.core;

public class RetryPolicy {
    private final int timeoutMs;
    private final int maxRetries;

    /** 5 s timeout, one retry. */
    public RetryPolicy() {
        this(5000, 1);
    }

    public RetryPolicy(int timeoutMs, int maxRetries) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
    }

    int getTimeoutMs() {
        return timeoutMs;
    }

    int getMaxRetries() {
        return maxRetries;
    }
}
