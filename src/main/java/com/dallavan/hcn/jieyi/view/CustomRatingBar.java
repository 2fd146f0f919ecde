/*
 * A star rating control made of two stacked views: the lower one draws starCount grey stars, the
 * upper one draws yellow stars clipped to a width set by the rating. The constructor reads
 * attributes, decodes both bitmaps, stacks the views and posts a sizing step that fixes star size
 * and spacing. Touches turn an x position into whole stars plus a stepped fraction and pass it to
 * the upper view. getRating reads that value back, clamped.
 */
package com.dallavan.hcn.jieyi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 简单的RatingBar Demo， 支持自定义步进。 定位分两层LAYER， 底部用来填充图片，顶部用来做遮罩。
 * <p>
 * 1.更新逻辑： 在5星的图片长度基础上去制定距离的比例关系。 2.触摸逻辑： 根据触点位置决定渲染的矩阵范围。
 */

public class CustomRatingBar extends FrameLayout {

    public int starCount = 5; // 星星数量

    public int greyStarRes = R.drawable.grey_star; // 灰色Bitmap

    public int yellowStarRes = R.drawable.yellow_star; // 黄色Bitmap

    public float spacingRatio = 0.4f; // 星星间隔距离的比例

    public float step = 1f; // 评论步进 0 < step <= 1。

    /**
     * Both bitmaps are shared by the two inner views, which scale them into barHeight squares.
     */
    public Bitmap greyStarBitmap;
    public Bitmap yellowStarBitmap;

    public RatingBarDst dstBar;
    public RatingBarSrc srcBar;

    public int itemWidth; // 单个项目宽度
    public int barHeight; // 展示条的高度
    public int barWidth; // 展示条的宽度

    public boolean clickable = false; // 可点击
    public boolean enabled = true;

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by raw index, so the indices must match the order of the RatingBar
        // styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);

        // 1.获得自定义的参数值
        starCount = typedArray.getInt(3, starCount);

        greyStarRes = typedArray.getResourceId(2, greyStarRes);
        yellowStarRes = typedArray.getResourceId(4, yellowStarRes);

        clickable = typedArray.getBoolean(0, clickable);

        spacingRatio = typedArray.getFloat(1, spacingRatio);

        step = typedArray.getFloat(5, step);
        typedArray.recycle();

        // 2.初始化位图
        greyStarBitmap = decodeRaw(context, greyStarRes); // 获取初始化位图
        yellowStarBitmap = decodeRaw(context, yellowStarRes);

        // 3.初始化视图层级。 Layer->srcBar->dstBar
        srcBar = new RatingBarSrc(context, step);
        dstBar = new RatingBarDst(context);

        final FrameLayout barContainer = new FrameLayout(context);

        // Adding dstBar first puts it underneath, so the yellow srcBar draws over the grey stars.
        barContainer.addView(dstBar);
        barContainer.addView(srcBar);

        addView(barContainer);

        // 4.计算约束调整。
        post(new Runnable() {
            @Override
            public void run() {
                barHeight = getHeight();
                barWidth = getWidth();

                // Zero height is tested first, so the division never sees it; the integer ratio
                // keeps 7 to 10, so 700x80 stays while 700x50 (ratio 14) gets barHeight 100.
                if (barHeight == 0 || (barWidth / barHeight < 7 || barWidth / barHeight > 10)) {
                    barHeight = barWidth / 7; // 按照7：1的比例设置进度条大小
                }

                // With barHeight 100 and spacingRatio 0.4, itemWidth is 140 and barWidth is
                // 140*5-40 = 660, with no gap after the last star.
                itemWidth = (int) (barHeight * (1 + spacingRatio));
                barWidth = (int) (itemWidth * starCount - barHeight * spacingRatio); // 设置进度条宽度

                // The cast holds because barContainer was added to this FrameLayout without its
                // own params.
                FrameLayout.LayoutParams params = (LayoutParams) barContainer.getLayoutParams();
                params.width = barWidth;
                barContainer.setLayoutParams(params);
            }
        });
    }

    /**
     * Closes the stream even when decoding fails; a close error is ignored, and an undecodable
     * resource gives null.
     */
    private static Bitmap decodeRaw(Context context, int res) {
        InputStream in = context.getResources().openRawResource(res);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 获取当前的评分
     */
    public float getRating() {
        float rating = srcBar.wholeStars + srcBar.fraction;

        // The upper clamp is a fixed 5 and does not follow starCount; negative results from
        // dragging left of the bar clamp to 0.
        rating = rating > 5f ? 5f : rating;
        rating = rating < 0f ? 0f : rating;

        return rating;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, events are still consumed but change nothing.
        if (!enabled) {
            return true;
        }
        float newRating;
        float mX;
        int tmpInt;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!clickable) break;

                mX = event.getX();

                // With itemWidth 140 and barHeight 100, x 300 gives 2 + 20/100 = 2.2, while x 390
                // falls in the gap after the third star and is capped at a full 3.0.
                tmpInt = (int) (mX / itemWidth); // 提取整数部分
                newRating = (mX - itemWidth * tmpInt) / barHeight; // 去掉整数部分到图片，剩下的就是余数
                newRating = newRating < 1 ? newRating : 1.0f; // 余数值比1大，说明是点中图片之后，移到了图片遮罩到外部，这里强制设置满分

                newRating = tmpInt + newRating;

                srcBar.setRating(newRating);

                break;
            case MotionEvent.ACTION_UP:
                LogUtil.log("ASD", "" + getRating());
                break;
            default:
                break;
        }
        // Returning true for every action, including down, keeps the move and up events coming to
        // this view.
        return true;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only the local flag changes; super is not called.
        this.clickable = clickable;
    }

    public void setStep(float step) {
        // Only the step changes; the current rating is not re-rounded until the next setRating.
        srcBar.setStep(step);
    }

    class RatingBarDst extends View {

        public RatingBarDst(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Anti-aliasing and bitmap filtering smooth the scaled star bitmaps.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            for (int i = 0; i < starCount; i++) {
                int x = i * itemWidth;
                canvas.drawBitmap(greyStarBitmap, null, new Rect(x, 0, x + barHeight, barHeight), null);
            }
        }
    }

    public class RatingBarSrc extends View {
        public int wholeStars; // 整星
        public float fraction; // 余数

        public float stepSize; // 评论步进 0 < step <= 1。

        public RatingBarSrc(Context context, float step) {
            super(context);
            setStep(step);

            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @SuppressLint("DrawAllocation")
        @Override
        public void onDraw(Canvas canvas) {

            // 1.设置裁剪
            canvas.clipRect(new Rect(0, 0, (int) (wholeStars * itemWidth + fraction * barHeight), barHeight));
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // 2.绘制裁剪的图片
            for (int i = 0; i < wholeStars + 1; i++) {
                int x = i * itemWidth;
                canvas.drawBitmap(yellowStarBitmap, null, new Rect(x, 0, x + barHeight, barHeight), null);
            }
        }

        public void setRating(float pos) {
            // With input 2.4 and stepSize 0.5, wholeStars is 2 and fraction 0.4 rounds up to 0.5.
            pos = pos > 5f ? 5f : pos;
            wholeStars = (int) pos;
            fraction = pos - wholeStars; // 判断余数 (0 - 0.9)
            // Rounded up to whole steps, so a whole number such as 5 stays as it is.
            fraction = (float) Math.ceil(fraction / stepSize) * stepSize;
            // Rounding up can make the fraction a full 1, so 2.9 with step 0.5 gives wholeStars 2
            // and fraction 1.0, drawn as three full stars.
            this.invalidate();
        }

        public void setStep(float step) {
            // Values outside 0.1 to 1, and NaN because every comparison with it is false, become
            // 1, so setRating never divides by zero.
            if (!(step >= 0.1 && step <= 1)) {
                step = 1;
            }
            this.stepSize = step;
        }
    }
}
