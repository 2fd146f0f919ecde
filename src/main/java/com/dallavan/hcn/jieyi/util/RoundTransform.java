/*
 * Picasso transformation that rounds image corners with an 8dp radius. It draws a rounded
 * rectangle on a blank ARGB_8888 bitmap of the same size. It then draws the source with SRC_ATOP,
 * so source pixels survive only inside the rectangle. The source is recycled because a new bitmap
 * is returned.
 */
package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class RoundTransform implements Transformation {
    public Context context;

    public RoundTransform(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        // The 8dp radius is converted to pixels for the context's display.
        int corner = DisplayUtil.dip2px(context,8f);

        Bitmap output = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, (float) corner, (float) corner, paint);

        Paint bitmapPaint = new Paint();
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(source, 0, 0, bitmapPaint);
        source.recycle();

        return output;
    }

    @Override
    public String key() {
        // Picasso uses this key for caching transformed images, so every RoundTransform shares one
        // cache identity.
        return "roundcorner";
    }
}
