/*
 * Stand-in for TakePhoto's TakePhotoImpl (com.jph.takephoto): starts the camera or gallery app,
 * reads the picture it returns through onActivityResult (the camera writes to the content Uri in
 * EXTRA_OUTPUT, served by TakePhotoProvider from the cache; the gallery answers with the picture's
 * Uri), crops it to the asked aspect ratio into the caller's file, compresses it there and reports
 * the path.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int RC_CAPTURE = 1101;
    private static final int RC_GALLERY = 1102;
    private static final int MAX_DECODE_SIDE = 2048;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    private Uri outPutUri;
    private String capturePath;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        File file = new File(activity.getCacheDir(), "takephoto/capture_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        capturePath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, TakePhotoProvider.authority(activity), file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, RC_CAPTURE);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RC_GALLERY);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // Compression runs at once on the calling thread, so no dialog is shown for it.
        this.compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        outPutUri = savedInstanceState.getParcelable("takephoto_out");
        capturePath = savedInstanceState.getString("takephoto_capture");
        cropOptions = (CropOptions) savedInstanceState.getSerializable("takephoto_crop");
        compressConfig = (CompressConfig) savedInstanceState.getSerializable("takephoto_compress");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takephoto_out", outPutUri);
        outState.putString("takephoto_capture", capturePath);
        outState.putSerializable("takephoto_crop", cropOptions);
        outState.putSerializable("takephoto_compress", compressConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_GALLERY) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri source = requestCode == RC_CAPTURE ? Uri.fromFile(new File(capturePath)) : (data == null ? null : data.getData());
        try {
            if (source == null) throw new IOException("no picture returned");
            // Crops the centre at once with no crop screen, while the library's own crop lets the
            // user choose the area.
            Bitmap bitmap = crop(decode(source));
            File out = new File(outPutUri.getPath());
            if (compressConfig != null && compressConfig.isReserveRaw()) {
                write(bitmap, 100, new File(out.getParentFile(), "raw_" + out.getName()));
            }
            if (compressConfig != null) {
                compress(bitmap, out);
            } else {
                write(bitmap, 100, out);
            }
            listener.takeSuccess(TResult.of(new TImage(out.getAbsolutePath())));
        } catch (IOException e) {
            listener.takeFail(null, e.getMessage());
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) return new FileInputStream(uri.getPath());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot read " + uri);
        return in;
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize == 0 ? 1 : options.inSampleSize) > MAX_DECODE_SIDE) {
            options.inSampleSize = options.inSampleSize == 0 ? 2 : options.inSampleSize * 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) throw new IOException("not a picture: " + uri);
        return bitmap;
    }

    /** Cuts the largest centred part with the asked aspect ratio. */
    private Bitmap crop(Bitmap bitmap) {
        if (cropOptions == null || cropOptions.getAspectX() <= 0 || cropOptions.getAspectY() <= 0) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cropW = w, cropH = w * cropOptions.getAspectY() / cropOptions.getAspectX();
        if (cropH > h) {
            cropH = h;
            cropW = h * cropOptions.getAspectX() / cropOptions.getAspectY();
        }
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, Math.max(1, cropW), Math.max(1, cropH));
    }

    /** Scales down to maxPixel on the longer side, then lowers the JPEG quality until maxSize is met. */
    private void compress(Bitmap bitmap, File out) throws IOException {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int maxPixel = compressConfig.getMaxPixel();
        if (compressConfig.isPixelCompress() && maxPixel > 0 && longer > maxPixel) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * maxPixel / longer),
                    Math.max(1, bitmap.getHeight() * maxPixel / longer), true);
        }
        int quality = 90;
        while (write(bitmap, quality, out) > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
        }
    }

    private static long write(Bitmap bitmap, int quality, File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bytes.writeTo(fos);
        }
        return bytes.size();
    }
}
