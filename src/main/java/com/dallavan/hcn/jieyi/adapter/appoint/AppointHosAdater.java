/*
 * Lists hospitals with title, level and address, and gives each row a map area that opens
 * AmapActivity with every hospital and the tapped position. Rows are reused through a ViewHolder
 * kept in the view's tag, and the click handler is replaced on each bind so it carries the current
 * position. The constructor keeps the caller's list while setHospitals copies it, and getCount and
 * getItem read whichever list is current.
 */
package com.dallavan.hcn.jieyi.adapter.appoint;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tanklib.searchbox.SearchAdapter;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.extentsion.AmapActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.logic.RegisterLogic;

import java.util.ArrayList;
import java.util.List;

public class AppointHosAdater extends SearchAdapter {
    public Context context;
    /**
     * Starts as an empty list, so a null constructor argument still gives zero rows.
     */
    public ArrayList<JieyiHospital> hospitals = new ArrayList<>();

    public AppointHosAdater(Context context, ArrayList<JieyiHospital> hospitals) {
        if (hospitals != null) {
            // The caller's list is kept by reference, so later changes to it appear on the next
            // redraw.
            this.hospitals = hospitals;
        }
        this.context = context;
    }

    @Override
    public void filter(String query) {
    }

    @Override
    public int getCount() {
        return hospitals.size();
    }

    @Override
    public JieyiHospital getItem(int position) {
        return hospitals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_hos_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.rankText = (TextView) convertView.findViewById(R.id.rank);
            holder.addressText = (TextView) convertView.findViewById(R.id.address);
            holder.mapLayout = (LinearLayout) convertView.findViewById(R.id.ll_map);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final JieyiHospital hospital = getItem(position);
        holder.titleText.setText(hospital.title);
        holder.addressText.setText(JieyiTextUtil.nullToEmpty(hospital.address));
        holder.rankText.setText(JieyiTextUtil.nullToEmpty(hospital.level));

        // Copied to a final local so the anonymous listener captures this bind's position.
        final int pos = position;
        holder.mapLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AmapActivity.class);
                intent.putExtra("from", "appoint");
                // The whole list is converted at click time, so the activity receives the
                // hospitals as they are when tapped, and "check" is the tapped row's index into
                // that list.
                intent.putExtra("data", RegisterLogic.getInstance().toHosVoList(hospitals));
                intent.putExtra("check", pos);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public TextView titleText;
        public TextView rankText;
        public TextView addressText;
        public LinearLayout mapLayout;

    }

    public void setHospitals(List<JieyiHospital> hospitals) {
        if (hospitals != null) {
            // A copy is taken, so later changes to the argument do not affect the rows; null gives
            // an empty list.
            this.hospitals = new ArrayList<JieyiHospital>(hospitals);
        } else {
            this.hospitals = new ArrayList<JieyiHospital>();
        }
        notifyDataSetChanged();
    }
}
