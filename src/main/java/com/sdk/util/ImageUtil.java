/*
 * Writes a bitmap as a PNG at quality 100 into the public pictures folder, named by the current
 * time in milliseconds. It then asks the media scanner to index the file so gallery apps list it.
 */
package com.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    public enum SaveType {
        /**
         * A PNG in the phone's picture folder.
         */
        DEFAULT
    }

    /**
     * Saves the bitmap into the phone's pictures, where the gallery finds it. Returns the file, or null if it
     * could not be written.
     */
    public static File saveBitmap(Context context, Bitmap bitmap, SaveType type) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, System.currentTimeMillis() + ".png");
        // The mkdirs result is ignored; a folder that still cannot be made shows up as an
        // IOException when the file is opened.
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closing in finally releases the file even if compress throws.
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        // Reached only after a successful write, so failed files are never scanned.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        return file;
    }
}
