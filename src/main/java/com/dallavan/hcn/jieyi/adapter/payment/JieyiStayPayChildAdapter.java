/*
 * Shows the fee records of one visit, one row each, with the type and the amount to two decimals.
 */
package com.dallavan.hcn.jieyi.adapter.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiFeeRecord;

import java.util.List;
import java.util.Locale;

/**
 * The fee items of one unpaid visit: fee type and amount (empty when the amount is missing).
 */
public class JieyiStayPayChildAdapter extends BaseAdapter {

    public Context context;
    public List<JieyiFeeRecord> records;

    public JieyiStayPayChildAdapter(Context context, List<JieyiFeeRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public JieyiFeeRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_staypay_child, parent, false);
        }
        // A null fee type shows an empty label.
        JieyiFeeRecord record = records.get(position);
        ((TextView) convertView.findViewById(R.id.tv_type)).setText(record.feeType == null ? "" : record.feeType);
        ((TextView) convertView.findViewById(R.id.tv_fee)).setText(record.totalFee == null ? ""
                : "￥" + String.format(Locale.CHINA, "%.2f", record.totalFee));
        return convertView;
    }
}
