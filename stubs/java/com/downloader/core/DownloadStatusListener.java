/*
 * Stand-in for the downloader's DownloadStatusListener (com.downloader.core), which no registry
 * serves. Called on the main thread.
 */
package com.downloader.core;

public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
