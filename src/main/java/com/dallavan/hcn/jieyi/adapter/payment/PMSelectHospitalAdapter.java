/*
 * Lists hospitals by title and, when hospitalType equals "cloud", shows a "recent" link on each
 * row. The adapter keeps its own ArrayList: the constructor and setHospitals copy the caller's
 * entries into it, and clear empties it. A click on the link starts HospitalInfoActivity with the
 * row index and the whole list, so the activity can show the chosen hospital within the full set.
 */
package com.dallavan.hcn.jieyi.adapter.payment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.activity.app.appoint.HospitalInfoActivity;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiHospital;

import java.util.ArrayList;
import java.util.List;

public class PMSelectHospitalAdapter extends BaseAdapter {

    public Context context;
    /**
     * Declared as ArrayList rather than List so that putExtra takes the Serializable overload when
     * the whole list is sent to HospitalInfoActivity.
     */
    public ArrayList<JieyiHospital> hospitals;
    public String hospitalType;

    public PMSelectHospitalAdapter(Context context, String hospitalType, List<JieyiHospital> hospitals) {
        this.context = context;
        this.hospitalType = hospitalType;
        // During construction the field is always still null, so a new list is created here and
        // the caller's entries are copied into it. A null or empty argument leaves it empty.
        if (this.hospitals == null) {
            this.hospitals = new ArrayList<JieyiHospital>();
        }
        if (hospitals != null && hospitals.size() > 0) {
            this.hospitals.addAll(hospitals);
        }
    }

    @Override
    public int getCount() {
        return hospitals.size();
    }

    @Override
    public Object getItem(int position) {
        return hospitals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JieyiHospital hospital = hospitals.get(position);

        ViewHolder vHolder = null;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pm_selecthospital, null);
            vHolder.divider = convertView.findViewById(R.id.v_view);
            vHolder.hospitalName = (TextView) convertView.findViewById(R.id.tv_hospital);
            vHolder.recent = (TextView) convertView.findViewById(R.id.tv_recent);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        vHolder.hospitalName.setText(hospital.title);
        if (position == hospitals.size() - 1) {
            // The last row's divider becomes INVISIBLE, not GONE, so the row keeps the same height
            // as the others.
            vHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            vHolder.divider.setVisibility(View.VISIBLE);
        }
        // The plain string comparison also returns false for a null hospitalType, which hides the
        // link.
        if (TextUtils.equals(hospitalType, "cloud")) {
            vHolder.recent.setVisibility(View.VISIBLE);
        } else {
            vHolder.recent.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled row never keeps an earlier row's
        // captured position.
        vHolder.recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HospitalInfoActivity.class);
                intent.putExtra("index", position);
                // The list goes as a Serializable extra, so its JieyiHospital entries must be
                // serializable when the intent is delivered.
                intent.putExtra("data", hospitals);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public class ViewHolder {

        public TextView hospitalName;
        public TextView recent;
        public View divider;
    }

    /**
     * 更新数据
     *
     * @param hospitals
     */
    public void setHospitals(List<JieyiHospital> hospitals) {
        // The list is cleared and refilled in place, so a null or empty argument leaves an empty
        // list. The list always refreshes afterwards.
        if (this.hospitals == null) {
            this.hospitals = new ArrayList<JieyiHospital>();
        } else {
            this.hospitals.clear();
        }
        if (hospitals != null && hospitals.size() > 0) {
            this.hospitals.addAll(hospitals);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setHospitals, this notifies only when there was something to remove.
     */
    public void clear() {
        if (this.hospitals != null && this.hospitals.size() > 0) {
            this.hospitals.clear();
            notifyDataSetChanged();
        }
    }

}
