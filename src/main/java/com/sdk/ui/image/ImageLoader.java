/*
 * A single Glide call loads a URL or a path into an image view, using the same resource as
 * placeholder and error image. Glide ties the request to the given context's lifecycle.
 */
package com.sdk.ui.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads an image (URL or local path) into a view with Glide.
 */
public class ImageLoader {

    /**
     * The placeholder shows while loading and stays when the image is missing or fails to load.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
