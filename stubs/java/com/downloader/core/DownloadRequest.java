/*
 * Stand-in for the downloader's DownloadRequest (com.downloader.core): what to fetch, where to
 * write it, how urgent it is and whom to tell.
 */
package com.downloader.core;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority {LOW, NORMAL, HIGH}

    final Uri uri;
    Uri destinationUri;
    Priority priority = Priority.NORMAL;
    RetryPolicy retryPolicy = new RetryPolicy();
    DownloadStatusListener statusListener;
    int id;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListener statusListener) {
        this.statusListener = statusListener;
        return this;
    }
}
