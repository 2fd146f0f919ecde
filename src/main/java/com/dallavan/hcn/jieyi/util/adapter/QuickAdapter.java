package com.dallavan.hcn.jieyi.util.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * BaseQuickAdapter with plain BaseAdapterHelper rows. A subclass fills rows by overriding
 * convert (as the anonymous adapters do) or bindItem (as the named adapter classes do).
 */
public class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {

    public QuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        return BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
    }

    @Override
    public void convert(BaseAdapterHelper helper, T item) {
        bindItem(helper, item);
    }

    /**
     * Called by convert unless a subclass overrides convert itself; leaves the row as inflated.
     */
    public void bindItem(BaseAdapterHelper helper, T item) {
    }
}
