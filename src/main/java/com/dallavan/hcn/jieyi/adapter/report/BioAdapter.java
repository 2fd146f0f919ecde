/*
 * Binds a list of ReportVo.BioDetail to rows of item_report_bio, one row per element in list
 * order, and borrows PlantAdapter.textOf so a null field is shown as an empty string.
 */
package com.dallavan.hcn.jieyi.adapter.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.app.report.ReportVo;

import java.util.List;

/**
 * The drug sensitivity results of a microbiology report: drug, measured value and sensitivity.
 */
public class BioAdapter extends BaseAdapter {

    public Context context;
    /**
     * Kept by reference as given. The adapter has no setter or notify call, so a change to this
     * list shows only after the owner notifies the list view.
     */
    public List<ReportVo.BioDetail> details;

    public BioAdapter(Context context, List<ReportVo.BioDetail> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks getItem or getView for a row,
        // and those two can read details without a null check.
        return details == null ? 0 : details.size();
    }

    @Override
    public ReportVo.BioDetail getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are found with findViewById on every bind rather than cached, so a recycled
            // row simply has its three texts overwritten.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_bio, parent, false);
        }
        ReportVo.BioDetail detail = details.get(position);
        ((TextView) convertView.findViewById(R.id.tv_anti_name)).setText(PlantAdapter.textOf(detail.antiName));
        ((TextView) convertView.findViewById(R.id.tv_result)).setText(PlantAdapter.textOf(detail.result));
        ((TextView) convertView.findViewById(R.id.tv_sensitivity)).setText(PlantAdapter.textOf(detail.sensitivity));
        return convertView;
    }
}
