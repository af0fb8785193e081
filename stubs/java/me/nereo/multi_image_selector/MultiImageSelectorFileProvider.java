/*
 * Stand-in for the MultiImageSelector library's file provider (me.nereo.multi_image_selector): hands
 * the camera app a content Uri for the picture it is to write (declared in the manifest).
 */
package me.nereo.multi_image_selector;

import android.support.v4.content.FileProvider;

public class MultiImageSelectorFileProvider extends FileProvider {
}
