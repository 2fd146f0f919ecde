/*
 * Turns Base64 text into a bitmap and returns null when decoding throws.
 */
package com.dallavan.hcn.jieyi.util.zxing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class EncodingUtils {
    /**
     * Base64字符串转换为bitmap，失败时返回null
     */
    public static Bitmap decodeBase64Bitmap(String base64Str) {
        try {
            byte[] bitmapArray = Base64.decode(base64Str, Base64.DEFAULT);
            // BitmapFactory also returns null without throwing when the bytes are not a decodable
            // image, so callers must check for null either way.
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
