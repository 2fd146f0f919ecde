package com.dramevan.hlmodule.widget;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dramevan.hlmodule.R;

/**
 * The title bar of the module's screens (layout hl_title_bar): back button, title, and on the
 * right either a text button or an image button. Views are looked up once and kept in the
 * screen's view cache.
 */
public class TitleBar {

    public View title_bar_layout;
    public SparseArray<View> mViewCache;

    public TitleBar(View titleBarLayout, SparseArray<View> viewCache) {
        title_bar_layout = titleBarLayout;
        mViewCache = viewCache != null ? viewCache : new SparseArray<View>();
        View back = get(R.id.title_bar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).onBackPressed();
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T get(int id) {
        View view = mViewCache.get(id);
        if (view == null && title_bar_layout != null) {
            view = title_bar_layout.findViewById(id);
            if (view != null) {
                mViewCache.put(id, view);
            }
        }
        return (T) view;
    }

    public View getTitle_bar_layout() {
        return title_bar_layout;
    }

    /** Shows the bar with the given title. */
    public TitleBar show(String title) {
        if (title_bar_layout != null) {
            title_bar_layout.setVisibility(View.VISIBLE);
        }
        getTitle().setText(title);
        return this;
    }

    public TextView getTitle() {
        return get(R.id.title_bar_title);
    }

    /** Shows the right text button with the text and returns it; the image button is hidden. */
    public TextView getRight(String text) {
        TextView right = get(R.id.title_bar_right_txt);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        ImageButton image = get(R.id.title_bar_right_img);
        image.setVisibility(View.GONE);
        return right;
    }

    /** Shows the right image button with the drawable and returns it; the text button is hidden. */
    public ImageButton setRightImage(int drawableRes) {
        ImageButton image = get(R.id.title_bar_right_img);
        image.setImageResource(drawableRes);
        image.setVisibility(View.VISIBLE);
        TextView right = get(R.id.title_bar_right_txt);
        right.setVisibility(View.GONE);
        return image;
    }
}
