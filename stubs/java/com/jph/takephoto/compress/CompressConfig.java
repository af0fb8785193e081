/*
 * Stand-in for TakePhoto's CompressConfig (com.jph.takephoto): how a picked picture is compressed
 * (largest side in pixels, largest file size in bytes, whether the uncompressed picture is kept).
 */
package com.jph.takephoto.compress;

import java.io.Serializable;

public class CompressConfig implements Serializable {
    private int maxPixel = 1200;
    private int maxSize = 100 * 1024;
    private boolean pixelCompress = true;
    private boolean reserveRaw = true;

    private CompressConfig() {
    }

    /** Whether the picture is scaled down to maxPixel on its longer side. */
    public void enablePixelCompress(boolean enable) {
        pixelCompress = enable;
    }

    /** Whether an uncompressed copy is kept next to the compressed picture. */
    public void enableReserveRaw(boolean enable) {
        reserveRaw = enable;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isPixelCompress() {
        return pixelCompress;
    }

    public boolean isReserveRaw() {
        return reserveRaw;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
