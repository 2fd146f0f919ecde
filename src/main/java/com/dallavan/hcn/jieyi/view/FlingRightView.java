/*
 * A horizontal row inflated from a merge layout, with a content area that callers fill and a
 * holder area holding a delete checkbox. Callers show or hide the holder, and a click anywhere on
 * it flips the checkbox.
 */
package com.dallavan.hcn.jieyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallavan.hcn.jieyi.R;

public class FlingRightView extends LinearLayout {
    public Context context;
    public LinearLayout contentLayout;
    public RelativeLayout holderLayout;
    public CheckBox deleteCheckBox;

    public FlingRightView(Context context) {
        super(context);
        // Both constructors build the child views at once, so the other methods can use the fields
        // right after construction.
        initView();
    }

    public FlingRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * local method to init the view
     */
    public final void initView() {
        setOrientation(HORIZONTAL);

        context = getContext();
        // Inflating with this as root attaches the layout's children directly, and this must
        // happen before the findViewById calls below.
        inflate(context, R.layout.fling_view_right_merge, this);

        contentLayout = (LinearLayout) findViewById(R.id.view_content);
        holderLayout = (RelativeLayout) findViewById(R.id.rl_holder);
        deleteCheckBox = (CheckBox) findViewById(R.id.cb_delete);
        holderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteCheckBox.isChecked()) {
                    // Flips the checked state, so any change listener on the checkbox fires on
                    // every click.
                    deleteCheckBox.setChecked(false);
                } else {
                    deleteCheckBox.setChecked(true);
                }
            }
        });
    }

    /**
     * set the content view
     */
    public void setContentView(View view) {
        // Appends to the content area, so repeated calls stack views instead of replacing them.
        contentLayout.addView(view);
    }

    /**
     * show the holder view
     */
    public void showHolder() {
        holderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * hide the holder view
     */
    public void hideHolder() {
        // GONE also frees the holder's space in the row.
        holderLayout.setVisibility(View.GONE);
    }
}
