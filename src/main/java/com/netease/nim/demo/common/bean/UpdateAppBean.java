/*
 * Describes one available version by its download address, release notes and version name. Being
 * Serializable, the whole object can be put into an Intent or Bundle as a single extra and read
 * back on the receiving screen.
 */
package com.netease.nim.demo.common.bean;

import java.io.Serializable;

/**
 * A new app version handed to the update screen.
 */
public class UpdateAppBean implements Serializable {
    private String downloadURL;
    private String releaseNote;
    private String versionName;

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
