/*
 * Lets the Matisse image picker load its grid thumbnails: Matisse calls loadThumbnail with a
 * square size, and Glide draws the image into the given view.
 */
package com.dramevan.hlmodule.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Loads the picker's thumbnails with Glide.
 */
public class MatisseGlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // override decodes at resize by resize pixels, and centerCrop fills that square by cutting
        // off the longer side, so a 400 by 300 image keeps its middle 300 by 300.
        Glide.with(context)
                .load(uri)
                .asBitmap()
                .placeholder(placeholder)
                .override(resize, resize)
                .centerCrop()
                .into(imageView);
    }
}
