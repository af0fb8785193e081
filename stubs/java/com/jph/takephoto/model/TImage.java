/*
 * Stand-in for TakePhoto's TImage (com.jph.takephoto): the picture a take produced.
 */
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The file the caller asked for, holding the cropped (and compressed) picture. */
    public String getOriginalPath() {
        return originalPath;
    }
}
