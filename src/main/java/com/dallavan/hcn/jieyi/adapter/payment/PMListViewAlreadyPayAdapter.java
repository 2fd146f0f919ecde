/*
 * Feeds a list with a fixed pair of text rows, inflating item_already_pay_entry only when no
 * recycled view is given and writing the label of that position into tv_name.
 */
package com.dallavan.hcn.jieyi.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;

/**
 * The two entries of the paid-bills tab: row 0 today's payment records, row 1 the history.
 */
public class PMListViewAlreadyPayAdapter extends BaseAdapter {

    /**
     * The array order is the row order; getCount, getItem and getView all index it directly, so
     * position 0 is the first label and 1 the second.
     */
    public static final String[] ENTRIES = {"今日支付记录", "历史记录"};

    public Context context;

    public PMListViewAlreadyPayAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ENTRIES.length;
    }

    @Override
    public String getItem(int position) {
        // There is no bounds check: a position outside 0..1 throws ArrayIndexOutOfBoundsException.
        return ENTRIES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_already_pay_entry, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(ENTRIES[position]);
        return convertView;
    }
}
