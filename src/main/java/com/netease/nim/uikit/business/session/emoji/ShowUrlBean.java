/*
 * Mutable holder for a single public url string, built empty.
 */
package com.netease.nim.uikit.business.session.emoji;

public class ShowUrlBean {
    public String url;
    public ShowUrlBean() {

    }
}
