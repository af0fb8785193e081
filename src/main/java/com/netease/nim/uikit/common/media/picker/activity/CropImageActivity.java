/*
 * Crops an image without showing any UI of its own. startForFile passes the source, the output
 * size and the output path as extras. onCreate decodes the image, crops it, scales it and writes a
 * quality-90 JPEG. It then finishes at once and returns the output path as the result.
 */
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops an image file to the given size: the largest centred part of the picture with the size's
 * aspect, scaled to it, written to the output file (the source file when none is given).
 */
public class CropImageActivity extends Activity {

    public static final String EXTRA_FILE_PATH = "file_path";

    public static void startForFile(Activity activity, String srcFile, int outputX, int outputY, String outFile, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CropImageActivity.class);
        intent.putExtra("src_file", srcFile);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra(EXTRA_FILE_PATH, outFile);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String src = intent.getStringExtra("src_file");
        // Without an output path, the source file is overwritten.
        String out = intent.getStringExtra(EXTRA_FILE_PATH) == null ? src : intent.getStringExtra(EXTRA_FILE_PATH);
        Bitmap bitmap = src == null ? null : BitmapFactory.decodeFile(src);
        // A missing or undecodable source finishes with no result set, so the caller gets
        // RESULT_CANCELED.
        if (bitmap != null) {
            // 0 keeps the picture's own width or height
            int width = intent.getIntExtra("outputX", 0) > 0 ? intent.getIntExtra("outputX", 0) : bitmap.getWidth();
            int height = intent.getIntExtra("outputY", 0) > 0 ? intent.getIntExtra("outputY", 0) : bitmap.getHeight();
            // The part cut out has the target's aspect, scaled to fit the picture. For a 4000x3000
            // picture and a 200x200 target, scale is min(20, 15) = 15, so the part is 3000x3000 at
            // offset (500, 0) and is then scaled to 200x200.
            float scale = Math.min((float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height);
            int partWidth = Math.round(width * scale), partHeight = Math.round(height * scale);
            Bitmap part = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - partWidth) / 2, (bitmap.getHeight() - partHeight) / 2, partWidth, partHeight);
            try (FileOutputStream os = new FileOutputStream(out)) {
                Bitmap.createScaledBitmap(part, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, os);
                // Set only after compress has written the file, and it carries the path under
                // EXTRA_FILE_PATH.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, out));
            } catch (IOException e) {
                // A file that cannot be opened or written reports RESULT_CANCELED.
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
