/*
 * A circular progress view with a white disc, a full gray ring and a yellow arc of progress /
 * totalProgress. It has no center image, and its arc runs counter-clockwise from 12 o'clock.
 * onDraw reuses one Paint and one RectF inside a square of the smaller side anchored at the
 * top-left. Each setter stores its value and calls invalidate so the next draw picks it up.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形进度条
 * 
 */
public class PercentView2 extends View {

	/** 总进度 */
	public int totalProgress = 10;
	/** 当前进度 */
	public int progress = 5;
	/** 画圆所在的距形区域 */
	public final RectF arcRect;
	public final Context context;
	public final Paint paint;
	public int strokeWidth;

	public PercentView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		arcRect = new RectF();
		paint = new Paint();
		dpToStrokeWidth(4);
	}

	public final void dpToStrokeWidth(int dpWidth) {
		// The dp value is scaled by the display density and rounded to whole pixels, so the
		// default of 4dp gives 12px at density 3.
		strokeWidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpWidth, getResources()
						.getDisplayMetrics()));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Using the smaller side keeps the circle round. The square stays at the top-left rather
		// than centered.
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);

		//画白色底图
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(255, 255, 255));
		arcRect.right = width;
		arcRect.bottom = height;
		// An inset of 1.5 stroke widths keeps the ring inside the view: with a 12px stroke, the
		// inset is 18 and the stroke covers 12 to 24.
		arcRect.left = strokeWidth * 3 / 2;
		arcRect.top = strokeWidth * 3 / 2;
		arcRect.right = width - strokeWidth * 3 / 2;
		arcRect.bottom = height - strokeWidth * 3 / 2;
		canvas.drawArc(arcRect, -90, 360, false, paint);
		
		// 内圈区域
		paint.setStyle(Paint.Style.STROKE);
		arcRect.left = strokeWidth * 5 / 2;
		arcRect.top = strokeWidth * 5 / 2;
		arcRect.right = width - strokeWidth * 5 / 2;
		arcRect.bottom = height - strokeWidth * 5 / 2;
		
		//画灰色总进度
		paint.setColor(Color.rgb(231, 231, 231));
		paint.setStyle(Paint.Style.STROKE);
		arcRect.left = strokeWidth * 3 / 2;
		arcRect.top = strokeWidth * 3 / 2;
		arcRect.right = width - strokeWidth * 3 / 2;
		arcRect.bottom = height - strokeWidth * 3 / 2;
		// The gray ring is drawn over the full 360 degrees first, so the yellow arc covers part of
		// it.
		canvas.drawArc(arcRect, -90, 360, false, paint);
		
		//画黄色百分比进度 
		paint.setColor(Color.rgb(251, 206, 0));
		// The negative sweep draws counter-clockwise: 3 of 10 draws the arc 108 degrees to the
		// left of 12 o'clock.
		canvas.drawArc(arcRect, -90, -((float) (progress) / totalProgress) * 360, false, paint);
	}
	
	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		// Values above the total are clamped, so 15 with a total of 10 draws a full circle.
		if (progress >= this.totalProgress) {
            this.progress = this.totalProgress;
        } else {
            this.progress = progress;
        }
		invalidate();
	}

	public void setStrokeWidthDp(int strokeWidth) {
		dpToStrokeWidth(strokeWidth);
		invalidate();
	}
}
