package com.app.tanklib.activity.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.R;
import com.app.tanklib.model.ChoiceItem;

import java.util.ArrayList;

/**
 * Rows of a single-choice list; the chosen row (isChoice) shows the checked mark.
 */
public class SingeChoiceAdapter extends BaseAdapter {
    public ArrayList<ChoiceItem> dataList;
    public LayoutInflater mLayoutInflater;

    public SingeChoiceAdapter(AbsSingeChoiceActivity baseActivity, ArrayList<ChoiceItem> dataList) {
        this.dataList = dataList;
        mLayoutInflater = LayoutInflater.from(baseActivity);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ChoiceItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_singechoice, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChoiceItem item = dataList.get(position);
        holder.tvName.setText(item.itemName);
        holder.ivCheck.setVisibility(item.isChoice ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    public static class ViewHolder {
        public TextView tvName;
        public ImageView ivCheck;
    }
}
