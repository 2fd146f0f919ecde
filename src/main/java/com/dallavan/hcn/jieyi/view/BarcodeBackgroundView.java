/*
 * Draws a two-colour scanner background from the current width and height on each draw. The first
 * shape is theme-coloured, with rounded top corners and a lower edge that dips in a V to the
 * centre. A second band in another colour follows that V below it. Integer division by two
 * truncates odd sizes.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.util.DisplayUtil;

/**
 * 扫描界面背景
 */
public class BarcodeBackgroundView extends View {

    public BarcodeBackgroundView(Context context) {
        super(context);
    }

    public BarcodeBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcodeBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Corner radius and V depth are given in dp and converted to pixels with DisplayUtil.
        int roundRadius = DisplayUtil.dip2px(getContext(), 20.0F);
        int triangleHeight = DisplayUtil.dip2px(getContext(), 60.0F);

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.theme_color));
        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();

        // Each arc is its own contour and fills the sliver between a corner's diagonal cut and its
        // circle; the polygon below cuts the same corners, so together they give rounded corners.
        path.arcTo(new RectF(0, 0, roundRadius * 2, roundRadius * 2), 180, 90, true);
        path.lineTo(width - roundRadius, 0);
        path.arcTo(new RectF(width - roundRadius * 2, 0, width, roundRadius * 2), 270, 90, true);
        path.moveTo(roundRadius, 0);

        path.lineTo(width - roundRadius, 0);
        path.lineTo(width, roundRadius);
        path.lineTo(width, height / 2 - triangleHeight);
        // The tip drops width/2 below the sides, giving a 45 degree V; with width 1080, height
        // 1920 and triangleHeight 180 px, the sides end at y 780 and the tip is at 1320.
        path.lineTo(width / 2, height / 2 - triangleHeight + width / 2);
        path.lineTo(0, height / 2 - triangleHeight);
        path.lineTo(0, roundRadius);
        path.close();

        canvas.drawPath(path, paint);

        // Reset clears the first paint before it is reused for the band.
        paint.reset();
        paint.setColor(getResources().getColor(R.color.barcode_bg));
        paint.setStyle(Paint.Style.FILL);

        Path path2 = new Path();
        // The band repeats the first V and a copy shifted down by triangleHeight; with the numbers
        // above, its lower edge runs from y 960 to a tip at 1500.
        path2.moveTo(0, height / 2 - triangleHeight);
        path2.lineTo(width / 2, height / 2 - triangleHeight + width / 2);
        path2.lineTo(width, height / 2 - triangleHeight);
        path2.lineTo(width, height / 2);
        path2.lineTo(width / 2, height / 2 + width / 2);
        path2.lineTo(0, height / 2);
        path2.close();

        canvas.drawPath(path2, paint);
    }
}
