package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loading of network pictures into image views (through Glide), and the local folders for
 * pictures the app saves.
 */
public class BitmapUtil {
    /**
     * Folder of pictures the user picks (e.g. feedback attachments), ending with "/".
     */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/jieyi_images/";
    /**
     * Folder of downloaded banner pictures, ending with "/".
     */
    public static final String BANNER_PATH = Environment.getExternalStorageDirectory().getPath() + "/jieyi_banner/";

    /**
     * Shows the picture at url; placeholder shows while it loads and when it cannot be loaded.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        request(context, url, placeholder).into(imageView);
    }

    /**
     * As loadImage, with the picture decoded at width x height pixels.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int placeholder, int width, int height) {
        request(context, url, placeholder).override(width, height).into(imageView);
    }

    /**
     * As loadImage; placeholder 0 shows nothing until the picture is there.
     */
    public static void showNetWorkImage(Context context, ImageView imageView, String url, int placeholder) {
        loadImage(context, imageView, url, placeholder);
    }

    private static DrawableRequestBuilder<String> request(Context context, String url, int placeholder) {
        DrawableRequestBuilder<String> builder = Glide.with(context).load(url);
        if (placeholder != 0) {
            builder = builder.placeholder(placeholder).error(placeholder);
        }
        return builder;
    }

    public static String getBannerPath(String noticeId) {
        return BANNER_PATH + "notice_" + noticeId + ".jpg";
    }

    public static String getBannerImagePath(String fileId) {
        return BANNER_PATH + fileId + ".jpg";
    }

    /**
     * Decodes the file scaled down by a power of two so that it is not much larger than
     * reqWidth x reqHeight; null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Deletes the pictures saved for the user (IMAGE_PATH), e.g. on logout.
     */
    public static void clearCache() {
        File[] files = new File(IMAGE_PATH).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
