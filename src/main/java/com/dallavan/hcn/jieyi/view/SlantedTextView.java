package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dallavan.hcn.jieyi.R;

/**
 * A corner ribbon: a band across the view's top-right corner with its text written along the
 * band, e.g. on doctors who give a patient preferential treatment. The text is the layout's
 * android:text, "优待" when the layout gives none.
 */
public class SlantedTextView extends View {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();
    private String text;

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence layoutText = a.getText(0);
        a.recycle();
        text = TextUtils.isEmpty(layoutText) ? "优待" : layoutText.toString();
        bandPaint.setColor(getResources().getColor(R.color.util_slanted_bg));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float size = Math.min(w, h);
        // The band runs from the middle of the top edge to the middle of the right edge and is a
        // third of the corner deep.
        float outer = size / 3f;
        float inner = size * 2f / 3f;
        band.reset();
        band.moveTo(w - inner, 0);
        band.lineTo(w - outer, 0);
        band.lineTo(w, outer);
        band.lineTo(w, inner);
        band.close();
        canvas.drawPath(band, bandPaint);

        canvas.save();
        float cx = w - size / 2f + size / 4f;
        float cy = size / 4f;
        canvas.rotate(45, cx, cy);
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, cx, baseline, textPaint);
        canvas.restore();
    }
}
