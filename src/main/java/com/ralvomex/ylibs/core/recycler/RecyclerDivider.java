/*
 * Draws a horizontal divider under each row of a vertical RecyclerView except the last.
 * getItemOffsets reserves height pixels below each such row, and onDraw paints a rectangle in
 * paint's colour into that gap from the left padding plus leftMargin to the right padding. The
 * setters return this so they can be chained.
 */
package com.ralvomex.ylibs.core.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal line below every row of a vertical list but the last, inset by leftMargin from the
 * left edge. Height is in pixels.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {
    public Paint paint = new Paint();
    public int height = 1;
    public int leftMargin;

    public RecyclerDivider setColor(int color) {
        paint.setColor(color);
        return this;
    }

    public RecyclerDivider setHeight(int height) {
        this.height = height;
        return this;
    }

    public RecyclerDivider setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // getChildAdapterPosition gives -1 for a view with no adapter position. Only positions 0
        // to itemCount-2 get space: with 5 items, rows 0 to 3 get height pixels below them and row
        // 4 gets none.
        if (position >= 0 && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Uses the same test as getItemOffsets, so a line is drawn only where space was
            // reserved.
            if (position < 0 || position >= state.getItemCount() - 1) {
                continue;
            }
            // Starts below the child's bottom margin so the line fills the reserved gap. For
            // example, bottom 200, margin 8 and height 1 give a rectangle from y 208 to 209.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
