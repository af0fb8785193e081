/*
 * Immutable. The position is the one the photo screen received, or -1 when that extra was missing.
 */
package com.netease.nim.demo.square;

/**
 * Event asking the post screen to drop the photo at this position.
 */
public class DeletePhotoEventMsg {
    private final int position;

    public DeletePhotoEventMsg(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
