package com.dallavan.hcn.jieyi.util.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one row of a QuickAdapter list and the views found in it, so each view is looked up
 * only once per row. The row keeps its helper as tag and gets it back when the list reuses it.
 */
public class BaseAdapterHelper {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    public int position;

    protected BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * The helper of a reused row, or a new row inflated from layoutId when convertView is null.
     */
    public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId, position);
        }
        BaseAdapterHelper helper = (BaseAdapterHelper) convertView.getTag();
        helper.position = position;
        return helper;
    }

    /**
     * The row's view with the given id.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V retrieveView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public BaseAdapterHelper setText(int viewId, String text) {
        TextView view = retrieveView(viewId);
        view.setText(text);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int color) {
        TextView view = retrieveView(viewId);
        view.setTextColor(color);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        retrieveView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * The whole row.
     */
    public View getView() {
        return convertView;
    }
}
