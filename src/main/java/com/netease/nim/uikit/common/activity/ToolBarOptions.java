package com.netease.nim.uikit.common.activity;

/**
 * What {@link UI#setToolBar(int, ToolBarOptions)} puts on a screen's tool bar.
 */
public class ToolBarOptions {
    /**
     * String resource shown as the title; 0 leaves the title as it is.
     */
    public int titleId = 0;
}
