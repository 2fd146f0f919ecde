/*
 * Caches child views by id in a SparseArray kept as a tag on the parent under R.id.view_holder, so
 * findViewById runs once per id; a null result is looked up again next time, and a wrong T fails
 * only at the caller's cast.
 */
package com.dramevan.hlmodule.utils;

import android.util.SparseArray;
import android.view.View;

import com.dramevan.hlmodule.R;

public class ViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(R.id.view_holder);
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(R.id.view_holder, viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
