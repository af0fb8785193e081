/*
 * Carries one snapshot of the download: bytes so far, total bytes and a progress number. Progress
 * is stored as given and is not derived from the two byte counts, so all three must be set
 * separately.
 */
package com.netease.nim.demo.common.bean;

/**
 * Progress of the app update download, posted as an event.
 */
public class UpdateInfo {
    private long downlaodedBytes;
    private long totalBytes;
    private int progress;

    public long getDownlaodedBytes() {
        return downlaodedBytes;
    }

    public void setDownlaodedBytes(long downlaodedBytes) {
        this.downlaodedBytes = downlaodedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
