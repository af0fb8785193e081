/*
 * Stand-in for TakePhoto's file provider (com.jph.takephoto): hands the camera app a content Uri
 * for the file it is to write (declared in the manifest; paths in res/xml/stub_file_paths.xml).
 */
package com.jph.takephoto.app;

import android.content.Context;
import android.support.v4.content.FileProvider;

public class TakePhotoProvider extends FileProvider {

    static String authority(Context context) {
        return context.getPackageName() + ".takephoto.fileprovider";
    }
}
