/*
 * Each onDraw works out the square from the view's current size, paints the mask and the corner
 * marks, moves the scan line one step and schedules the next redraw of the square. The line
 * therefore keeps moving for as long as the view is drawn, and drawViewfinder sends it back to the
 * top.
 */
package com.dallavan.hcn.jieyi.util.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.hcn.jieyi.R;

/**
 * Drawn over the camera preview: darkens everything outside a centred square, marks the square's
 * corners and moves a scan line down through it.
 */
public final class ViewfinderView extends View {
    /**
     * Milliseconds between scan line steps: about 50 redraws a second.
     */
    private static final long ANIMATION_DELAY = 20L;
    /**
     * Pixels the line moves per redraw; at 20 ms a step that is 300 px a second.
     */
    private static final int LASER_STEP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by each onDraw rather than made anew for every frame.
     */
    private final Rect frame = new Rect();
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    /**
     * -1 lies above any square, so the next onDraw starts the line at frame.top.
     */
    private int laserTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.util_mask);
        frameColor = getResources().getColor(R.color.util_viewfinder_frame);
        laserColor = getResources().getColor(R.color.util_viewfinder_laser);
    }

    /**
     * Starts the scan line again from the top of the square.
     */
    public void drawViewfinder() {
        laserTop = -1;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square is 5/8 of the shorter side, in the middle of the view.
        int side = Math.min(width, height) * 5 / 8;
        // E.g. a 1080 x 1920 view gives side 675, left 202, top 622.
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        frame.set(left, top, left + side, top + side);

        paint.setColor(maskColor);
        // Four rectangles darken the band above, the strips to the left and right, and the band
        // below, leaving the square clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // Corner arms are a tenth of the side long and at least 4 px thick: side 675 gives 67 by
        // 11.
        int cornerLength = side / 10;
        int cornerWidth = Math.max(4, side / 60);
        paint.setColor(frameColor);
        // Each pair of rectangles draws one L-shaped corner from a horizontal arm and a vertical
        // arm.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // A view of zero size has no square to scan, so no next redraw is scheduled.
        if (side <= 0) {
            return;
        }
        // The line goes back to the top when it is outside the square (after drawViewfinder or a
        // resize) or when its 2 px would reach the bottom edge.
        if (laserTop < frame.top || laserTop >= frame.bottom - 2) {
            laserTop = frame.top;
        } else {
            laserTop += LASER_STEP;
        }
        paint.setColor(laserColor);
        // The line is inset by cornerWidth on both sides and is 2 px tall.
        canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth, laserTop + 2, paint);
        // Only the square is redrawn for the next step of the scan line.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
