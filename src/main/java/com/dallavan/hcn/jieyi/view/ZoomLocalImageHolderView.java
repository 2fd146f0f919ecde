package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;

/**
 * One page of the feedback picture preview: the picture (a file path or an address) fitted into
 * the page, and zoomed between 1x and 4x by pinching.
 */
public class ZoomLocalImageHolderView implements Holder<String> {
    private static final float MAX_SCALE = 4f;

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Clickable, so the first finger's down event is taken and the second finger's events follow.
        imageView.setClickable(true);
        final ScaleGestureDetector detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private float scale = 1f;
            private final Matrix matrix = new Matrix();

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                    // Start from the fitted picture the page shows.
                    matrix.set(imageView.getImageMatrix());
                    scale = 1f;
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = next / scale;
                scale = next;
                if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                    // Zooming in again from the fitted picture within the same pinch.
                    matrix.set(imageView.getImageMatrix());
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                if (scale == 1f) {
                    // Back at 1x the picture is fitted again.
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Single-finger swipes stay with the banner, which pages through the pictures.
                return event.getPointerCount() > 1 || detector.isInProgress();
            }
        });
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(data).into(imageView);
    }
}
