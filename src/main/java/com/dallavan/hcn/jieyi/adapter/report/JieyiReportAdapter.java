/*
 * Lists JieyiReportVo records and routes a tap to one of three report screens. The list is
 * non-null from construction on: setData swaps in a fresh copy, addData appends, clearData
 * empties, and each calls notifyDataSetChanged so the attached view redraws. getView fills a
 * cached ViewHolder and sets a click listener bound to that row's record, which openReport turns
 * into an Intent.
 */
package com.dallavan.hcn.jieyi.adapter.report;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.report.LisReptorActivity;
import com.dallavan.hcn.jieyi.activity.app.report.PathologyReportActivity;
import com.dallavan.hcn.jieyi.activity.app.report.RisReptorActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiReportVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The report list: name, hospital, report date and kind. A tap opens the report by its
 * reportViewType ("01" lab, "2" pathology, anything else an exam), passing it as "listVo".
 */
public class JieyiReportAdapter extends BaseAdapter {

    /**
     * Compared with TextUtils.equals, so a null reportViewType matches neither constant and lands
     * in the exam branch. getView's label and openReport's target make the same decision, e.g.
     * "01" shows 检验 and opens LisReptorActivity.
     */
    public static final String TYPE_LAB = "01";
    public static final String TYPE_PATHOLOGY = "2";

    public Context context;
    public List<JieyiReportVo> data;

    public JieyiReportAdapter(Context context, List<JieyiReportVo> data) {
        this.context = context;
        // A null argument becomes an empty list, so the other methods never meet null. A non-null
        // list is kept by reference, so addData and clearData also change the caller's list.
        this.data = data != null ? data : new ArrayList<JieyiReportVo>();
    }

    /**
     * Shows a copy of list; null shows none.
     */
    public void setData(List<JieyiReportVo> list) {
        // A new list rather than clearing the old one, so a list handed in through the constructor
        // is left untouched.
        data = new ArrayList<>();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<JieyiReportVo> list) {
        if (list != null) {
            // With a null list nothing is added, but the view is still notified.
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public JieyiReportVo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_jieyi_report, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.orgText = (TextView) convertView.findViewById(R.id.tv_org);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            // Storing the holder in the tag lets a recycled row skip the four findViewById lookups
            // on later binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JieyiReportVo vo = data.get(position);
        holder.nameText.setText(vo.labName == null ? "" : vo.labName);
        holder.orgText.setText(vo.orgName == null ? "" : vo.orgName);
        holder.dateText.setText(vo.reportDt == null ? "" : vo.reportDt);
        if (TextUtils.equals(TYPE_LAB, vo.reportViewType)) {
            holder.typeText.setText("检验");
        } else if (TextUtils.equals(TYPE_PATHOLOGY, vo.reportViewType)) {
            holder.typeText.setText("病理");
        } else {
            holder.typeText.setText("检查");
        }
        // The listener is replaced on every bind because a recycled row now shows a different
        // record; the final vo captured here is that row's current record.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReport(vo);
            }
        });
        return convertView;
    }

    public void openReport(JieyiReportVo vo) {
        Intent intent = new Intent();
        if (TextUtils.equals(TYPE_LAB, vo.reportViewType)) {
            intent.setClass(context, LisReptorActivity.class);
        } else if (TextUtils.equals(TYPE_PATHOLOGY, vo.reportViewType)) {
            intent.setClass(context, PathologyReportActivity.class);
        } else {
            intent.setClass(context, RisReptorActivity.class);
        }
        // The cast throws ClassCastException unless the runtime JieyiReportVo is Serializable.
        // startActivity is called on the context given to the constructor.
        intent.putExtra("listVo", (Serializable) vo);
        context.startActivity(intent);
    }

    public static class ViewHolder {
        public TextView nameText;
        public TextView typeText;
        public TextView orgText;
        public TextView dateText;
    }
}
