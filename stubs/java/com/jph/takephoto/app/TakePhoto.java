/*
 * Stand-in for the TakePhoto library (com.jph.takephoto), which no registry serves: the calls a
 * screen makes to take a picture with the camera or pick one from the gallery, have it cropped and
 * compressed, and get its path back through TakeResultListener.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

/**
 * Holds only some of the library's calls, which also include picking several pictures and cropping
 * a given file.
 */
public interface TakePhoto {

    /** Opens the camera; the picture is cropped into outPutUri's file. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** Opens the gallery; the picked picture is cropped into outPutUri's file. */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /** Compresses every later result with config before it is handed back. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /** Takes the camera's or gallery's answer and calls the result listener. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
