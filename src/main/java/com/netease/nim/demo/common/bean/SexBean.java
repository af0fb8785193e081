/*
 * A bare public field, written and read directly with no accessors.
 */
package com.netease.nim.demo.common.bean;

/**
 * Event posted when the user's sex has been saved: 1 male, 2 female.
 */
public class SexBean {
    public int sex;
}
