/*
 * Lists delivery sites, each row showing a site name and an address behind fixed Chinese labels.
 * The constructor and setDistributions both copy the given items into the adapter's own list, so a
 * null or empty argument leaves the adapter empty rather than failing. Only setDistributions
 * notifies the view. Rows are reused through a ViewHolder stored as the view's tag.
 */
package com.dallavan.hcn.jieyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.Distribution;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 配送站点列表适配器
 */

public class DistributionAdapter extends BaseAdapter {
    public Context context;
    public List<Distribution> distributions;
    public LayoutInflater inflater;

    public DistributionAdapter(Context context, List<Distribution> distributions) {
        super();
        this.context = context;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (this.distributions == null)
            this.distributions = new ArrayList<>();
        else
            this.distributions.clear();
        // The null check keeps addAll from throwing, and the list the caller passed in is not
        // kept.
        if (distributions != null && distributions.size() > 0)
            this.distributions.addAll(distributions);
    }

    @Override
    public int getCount() {
        // distributions is never null here, since the constructor always creates the list.
        return distributions.size();
    }

    @Override
    public Distribution getItem(int position) {
        return distributions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the contents in place and redraws; for example, passing null clears the list and
     * shows no rows.
     */
    public void setDistributions(List<Distribution> distributions) {
        if (this.distributions == null)
            this.distributions = new ArrayList<>();
        else
            this.distributions.clear();
        if (distributions != null && distributions.size() > 0)
            this.distributions.addAll(distributions);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so no parent is supplied for resolving the root's
            // layout attributes.
            convertView = inflater.inflate(R.layout.layout_distribution_item, null);
            holder.siteText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Distribution distribution = distributions.get(position);
        // Each field is passed through JieyiTextUtil.nullToEmpty before its label is prepended.
        holder.addressText.setText("地址：" + JieyiTextUtil.nullToEmpty(distribution.address));
        holder.siteText.setText("站点：" + JieyiTextUtil.nullToEmpty(distribution.siteName));

        return convertView;
    }

    public static class ViewHolder {
        public TextView siteText;
        public TextView addressText;
    }

}
