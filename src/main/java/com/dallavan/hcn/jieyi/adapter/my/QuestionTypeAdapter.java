/*
 * Shows each question type as one text row; a null list shows none.
 */
package com.dallavan.hcn.jieyi.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.my.QuestionTypeItemsVo;

import java.util.List;

/**
 * The feedback question types, one text row each.
 */
public class QuestionTypeAdapter extends BaseAdapter {

    public Context context;
    public List<QuestionTypeItemsVo> items;

    public QuestionTypeAdapter(Context context, List<QuestionTypeItemsVo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives a count of zero.
        return items == null ? 0 : items.size();
    }

    @Override
    public QuestionTypeItemsVo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is inflated only when there is no view to reuse, and the text is set
        // again on every bind, so a reused row never shows a stale name.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_type, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(items.get(position).text);
        return convertView;
    }
}
