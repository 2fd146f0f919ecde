package com.app.tanklib.searchbox;

import android.widget.BaseAdapter;

/**
 * A list adapter that a search box narrows to the rows matching its text.
 */
public abstract class SearchAdapter extends BaseAdapter {
    /**
     * Narrows the rows to those matching str.
     */
    public abstract void filter(String str);
}
