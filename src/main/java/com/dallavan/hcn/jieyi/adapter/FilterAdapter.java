/*
 * Adapts a list of filter strings to grid cells and marks the one equal to currentFilter as
 * selected. setCurrentFilter does not call notifyDataSetChanged, so rows already drawn show the
 * new selection only after the next refresh.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;

import java.util.List;

/**
 * The filter choices of a drop-down grid; the current filter is shown selected. numColumns is the
 * number of columns the grid lays the choices out in.
 */
public class FilterAdapter extends BaseAdapter {

    public Context context;
    public List<String> filters;
    public int numColumns;
    /**
     * Null selects no cell, since TextUtils.equals is false for null against any non-null filter.
     */
    public String currentFilter;

    public FilterAdapter(Context context, List<String> filters, int numColumns) {
        this.context = context;
        this.filters = filters;
        this.numColumns = numColumns;
    }

    public String getCurrentFilter() {
        return currentFilter;
    }

    public void setCurrentFilter(String currentFilter) {
        this.currentFilter = currentFilter;
    }

    @Override
    public int getCount() {
        // A null list shows no cells.
        return filters == null ? 0 : filters.size();
    }

    @Override
    public String getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter sets its own column count on the GridView whenever the two differ, so
        // numColumns overrides what the layout says.
        if (parent instanceof GridView && ((GridView) parent).getNumColumns() != numColumns) {
            ((GridView) parent).setNumColumns(numColumns);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        }
        TextView filterText = (TextView) convertView.findViewById(R.id.tv_filter);
        String filter = filters.get(position);
        filterText.setText(filter);
        // Marks the current filter as selected; how that looks is up to the item layout.
        filterText.setSelected(TextUtils.equals(filter, currentFilter));
        return convertView;
    }
}
