/*
 * A circular progress view with four layers: a white disc, a bitmap in the center, a full gray
 * ring, and a yellow arc that runs clockwise from 12 o'clock to cover progress / totalProgress of
 * the circle. onDraw reuses one Paint and one RectF and resizes the rect for each layer, drawing
 * inside a square of the smaller side anchored at the top-left. If no bitmap has been set, a
 * default drawable is loaded on the first draw. Each setter stores its value and calls invalidate.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dallavan.hcn.jieyi.R;

/**
 * 圆形进度条
 *
 */
public class PercentView extends View {

	/** 总进度 */
	public int totalProgress = 10;
	/** 当前进度 */
	public int progress = 5;
	/** 画圆所在的距形区域 */
	public final RectF arcRect;
	public final Context context;
	public final Paint paint;
	public Bitmap centerBitmap;
	public int strokeWidth;

	public PercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		arcRect = new RectF();
		paint = new Paint();
		// The default ring stroke is 4dp.
		dpToStrokeWidth(4);
	}

	public final void dpToStrokeWidth(int dpWidth) {
		// The dp value is converted with the display density and rounded, so 4dp at density 2.75
		// gives 11px.
		strokeWidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpWidth, getResources()
						.getDisplayMetrics()));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// The square keeps its top-left corner, so in a view that is not square the circle sits
		// against the left or top edge.
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);

		// 画白色底图
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(255, 255, 255));
		arcRect.right = width;
		arcRect.bottom = height;
		// With a stroke of s, the stroke is centered on the rect edge, so an inset of 1.5s puts
		// the ring between s and 2s from the border. With s = 12, the inset is 18 and the ring
		// spans 12 to 24. The integer math truncates, so s = 5 gives an inset of 7.
		arcRect.left = strokeWidth * 3 / 2;
		arcRect.top = strokeWidth * 3 / 2;
		arcRect.right = width - strokeWidth * 3 / 2;
		arcRect.bottom = height - strokeWidth * 3 / 2;
		// With FILL and a full 360-degree sweep, the whole oval is filled, which gives the white
		// disc.
		canvas.drawArc(arcRect, -90, 360, false, paint);

		// 画图片
		paint.setStyle(Paint.Style.STROKE);
		// An inset of 2.5s (30 when s = 12) starts the image 6px inside the ring's inner edge.
		arcRect.left = strokeWidth * 5 / 2;
		arcRect.top = strokeWidth * 5 / 2;
		arcRect.right = width - strokeWidth * 5 / 2;
		arcRect.bottom = height - strokeWidth * 5 / 2;

		if (null == centerBitmap) {
			BitmapDrawable drawable = (BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.blood_xyz);
			centerBitmap = drawable.getBitmap();
		}
		// A null source rect scales the whole bitmap into arcRect, so a bitmap that is not square
		// is stretched.
		canvas.drawBitmap(centerBitmap, null, arcRect, paint);

		// 画灰色总进度
		paint.setColor(Color.rgb(231, 231, 231));
		paint.setStyle(Paint.Style.STROKE);
		arcRect.left = strokeWidth * 3 / 2;
		arcRect.top = strokeWidth * 3 / 2;
		arcRect.right = width - strokeWidth * 3 / 2;
		arcRect.bottom = height - strokeWidth * 3 / 2;
		canvas.drawArc(arcRect, -90, 360, false, paint);

		// 画黄色百分比进度
		paint.setColor(Color.rgb(251, 206, 0));
		// The sweep is progress / totalProgress of 360 degrees: 5 of 10 draws 180 degrees
		// clockwise, a half ring.
		canvas.drawArc(arcRect, -90, ((float) (progress) / totalProgress) * 360, false, paint);
	}

	public void setBimapResID(int resID) {
        BitmapDrawable drawable = (BitmapDrawable) context.getResources()
                .getDrawable(resID);
        centerBitmap = drawable.getBitmap();
        invalidate();
	}

	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		// Values above the total are clamped, so setProgress(12) with a total of 10 stores 10.
		// Values below zero are stored as they are, and a later setTotalProgress does not clamp
		// again.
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
