/*
 * Binds ReportVo.PlantDetail rows to item_report_plant and provides textOf, the null-to-empty
 * helper that BioAdapter also calls.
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
 * The cultured germs of a microbiology report: germ name and result, under the list's header row.
 */
public class PlantAdapter extends BaseAdapter {

    public Context context;
    public List<ReportVo.PlantDetail> details;

    public PlantAdapter(Context context, List<ReportVo.PlantDetail> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView, which read details without a check,
        // are not reached for it.
        return details == null ? 0 : details.size();
    }

    @Override
    public ReportVo.PlantDetail getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its views. Both texts are set on every bind, so no value from
            // the row's earlier record remains.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_plant, parent, false);
        }
        ReportVo.PlantDetail detail = details.get(position);
        ((TextView) convertView.findViewById(R.id.tv_germ_name)).setText(textOf(detail.germName));
        ((TextView) convertView.findViewById(R.id.tv_result)).setText(textOf(detail.result));
        return convertView;
    }

    /**
     * Returns "" for null and any other string unchanged, e.g. null gives "" and "abc" gives
     * "abc".
     */
    public static String textOf(String value) {
        return value == null ? "" : value;
    }
}
