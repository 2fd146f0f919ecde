// Stand-in for NetEase NIM UIKit: view holder of a list row; its view is inflated from getResId and bound by refresh.
package com.netease.nim.uikit.common.adapter;

import android.view.LayoutInflater;
import android.view.View;

public abstract class TViewHolder {
    protected View view;
    private int position;
    private int count;

    public abstract int getResId();

    /** Looks up the row's views once the view is inflated. */
    public abstract void inflate();

    public abstract void refresh(Object item);

    public View getView(LayoutInflater inflater) {
        view = inflater.inflate(getResId(), null);
        inflate();
        return view;
    }

    /** The row's place in a list of count rows. */
    public void setPosition(int position, int count) {
        this.position = position;
        this.count = count;
    }

    public boolean isFirstItem() {
        return position == 0;
    }

    public boolean isLastItem() {
        return position == count - 1;
    }
}
