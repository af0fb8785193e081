/*
 * Plain mutable pair of a list position and an id, both starting at 0.
 */
package com.netease.nim.demo.square.bean;

public class DeleteBean {
    public int position;
    public long id;
}
